package app.perf.network;

import app.counts.HttpMetricBuilder;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} that collects information about the network call, and appends this data
 * to a provided network-metric. This decorator allows non-intrusively monitor the outgoing
 * requests' content of a network call.
 */
public final class InstrumentedOutputStream extends OutputStream {
  private final OutputStream stream;
  HttpMetricBuilder metricBuilder;
  private final Timer timer;
  long bytesWritten;

  public InstrumentedOutputStream(OutputStream stream, HttpMetricBuilder metricBuilder, Timer timer) {
    // 0 means nothing has been written yet. In that case close() leaves the request payload size
    // unset.
    bytesWritten = 0;
    this.stream = stream;
    this.metricBuilder = metricBuilder;
    this.timer = timer;
  }

  /**
   * Instruments the {@link OutputStream#close} call of the instrumented OutputStream. This method
   * also finishes the metric that the instrumented OutputStream was passed.
   */
  @Override
  public void close() throws IOException {
    // Payload size and request end time are recorded before the underlying close, so they are kept
    // even if close throws.
    if (bytesWritten > 0) {
      metricBuilder.setRequestPayloadBytes(bytesWritten);
    }
    metricBuilder.setRequestEndTime(timer.c());
    try {
      stream.close();
    } catch (IOException e) {
      // A failure on the request stream is recorded as the response end time and reported as a
      // failed call.
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /**
   * Instruments the {@link OutputStream#flush} call of the instrumented OutputStream.
   */
  @Override
  public void flush() throws IOException {
    try {
      stream.flush();
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /**
   * Instruments the {@link OutputStream#write(byte[])} call of the instrumented OutputStream. Also
   * increases byte counter of internal metric builder.
   */
  @Override
  public void write(byte[] b) throws IOException {
    try {
      stream.write(b);
      // The count grows only after the delegate write returns, so a write that throws adds
      // nothing.
      bytesWritten += b.length;
      metricBuilder.setRequestPayloadBytes(bytesWritten);
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /**
   * Instruments the {@link OutputStream#write(byte[], int, int)} call of the instrumented
   * OutputStream. Also increases byte counter of internal metric builder.
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    try {
      stream.write(b, off, len);
      // len is counted rather than b.length, because only that slice is written.
      bytesWritten += len;
      metricBuilder.setRequestPayloadBytes(bytesWritten);
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /**
   * Instruments the {@link OutputStream#write(int)} call of the instrumented OutputStream. Also
   * increases byte counter of internal metric builder.
   */
  @Override
  public void write(int i) throws IOException {
    try {
      stream.write(i);
      bytesWritten++;
      metricBuilder.setRequestPayloadBytes(bytesWritten);
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }
}
