package multipart;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP POST requests to a
 * web server.
 */
public class MultipartUpload {

  private final String charset;
  private final HttpURLConnection connection;
  private final String boundary;
  private final PrintWriter writer;
  private final OutputStream outputStream;
  private final int expectedResponseCode;

  /**
   * This constructor initializes a new HTTP POST request with content type is set to multipart/form-data
   *
   * @param expectedResponseCode java.net.HttpUrlConnection response code (200 ok, 201 ok)
   */
  public MultipartUpload(
      String requestURL, int expectedResponseCode, String charset, Map headers)
      throws IOException {
    // The boundary separates parts, so no part body may contain this exact string.
    this.boundary = UUID.randomUUID().toString();
    this.charset = charset;
    this.expectedResponseCode = expectedResponseCode;

    this.connection =
        (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(requestURL).openConnection());
    connection.setUseCaches(false);
    connection.setDoOutput(true); // indicates POST method
    connection.setDoInput(true);
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    connection.setReadTimeout(30 * 1000);
    connection.setConnectTimeout(30 * 1000);

    // Caller headers are set after the defaults, so a Content-Type entry here replaces the
    // multipart one and its boundary.
    if (headers != null && !headers.isEmpty()) {
      Set keys = headers.keySet();
      for (Object o : keys) {
        String key = (String) o;
        connection.setRequestProperty(key, (String) headers.get(key));
      }
    }

    // Requesting the output stream connects, so every request property must already be set.
    this.outputStream = connection.getOutputStream();
    // Text parts pass through the charset encoder; file bytes bypass it via outputStream.
    this.writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
  }

  /**
   * Adds a upload file section to the request
   *
   * @param fieldName name attribute in <input type="file" name="..." />
   * @param uploadFile a File to be uploaded
   */
  public void addFile(String fieldName, File uploadFile) throws IOException {
    String fileName = uploadFile.getName();
    writer.append("--" + boundary).append("\r\n");
    writer
        .append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
        .append("\r\n");
    writer
        .append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
        .append("\r\n");
    writer.append("Content-Transfer-Encoding: binary").append("\r\n");
    writer.append("\r\n");
    // Part headers must be flushed before raw bytes go straight to outputStream, or they would
    // land after the file content.
    writer.flush();

    try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
      byte[] buffer = new byte[4096];
      int bytesRead = -1;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
      outputStream.flush();
    }

    // CRLF ends the part body before the next boundary line.
    writer.append("\r\n");
    writer.flush();
  }

  /**
   * Adds a form field to the request
   *
   * @param name field name
   * @param value field value
   */
  public void addFormField(String name, String value) {
    writer.append("--" + boundary).append("\r\n");
    writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
    writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
    writer.append("\r\n");
    writer.append(value).append("\r\n");
    writer.flush();
  }

  /**
   * Completes the request and receives response from the server.
   *
   * @return String as response in case the server returned response code as expectedResponseCode
   * @throws IOException if response code is different expectedResponseCode
   */
  public String finish() throws IOException {
    writer.flush();
    // The closing delimiter marks the last part; nothing may be added after finish.
    writer.append("--" + boundary + "--").append("\r\n");
    // Closing the writer also closes the connection's output stream.
    writer.close();

    // checks server's status code first
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    // Disconnecting releases the connection and its response stream, however reading ends.
    try {
      // Blocks until the server answers, bounded by the 30-second read timeout.
      int status = connection.getResponseCode();
      if (status == expectedResponseCode) {
        int read = -1;
        InputStream responseStream = connection.getInputStream();
        while ((read = responseStream.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
        // The body is decoded with the request charset, not one declared by the server.
        return out.toString(charset);

      } else {

        // A status that is not an error, e.g. 200 when 201 is expected, has no error stream.
        InputStream errorStream = connection.getErrorStream();
        int read = -1;
        while (errorStream != null && (read = errorStream.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }

        // Any status but expectedResponseCode, including other 2xx codes, becomes an IOException
        // carrying the error body.
        throw new IOException("Server returned non-OK status: " + out.toString(charset));
      }
    } finally {
      connection.disconnect();
    }
  }
}
