package app.perf.network;

import app.counts.HttpMetricBuilder;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that collects information about the network call, and appends this data
 * to a provided network-metric. This decorator allows non-intrusively monitor the incoming
 * responses' content of a network call.
 */
public final class InstrumentedInputStream extends InputStream {
  private final HttpMetricBuilder metricBuilder;
  private final InputStream stream;
  private final Timer timer;
  private long startTime;
  private long endTime;
  private long bytesRead;

  public InstrumentedInputStream(InputStream stream, HttpMetricBuilder metricBuilder, Timer timer) {
    // The count starts at 0, and close() reports payload bytes only once some were counted.
    bytesRead = 0;
    endTime = -1;
    this.timer = timer;
    this.stream = stream;
    this.metricBuilder = metricBuilder;
    // The start time comes from the builder. If the builder returns -1, the first read or skip
    // records the start time instead.
    startTime = metricBuilder.getStartTime();
  }

  /**
   * Instruments the {@link InputStream#available} call of the instrumented InputStream.
   */
  @Override
  public int available() throws IOException {
    try {
      return stream.available();
    } catch (IOException e) {
      // The failure is recorded on the metric before the original exception is rethrown, so
      // callers still see the same IOException.
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /**
   * Instruments the {@link InputStream#close} call of the instrumented InputStream. This method
   * also finishes the metric that the instrumented InputStream was passed.
   */
  @Override
  public void close() throws IOException {
    // The reading is taken before the underlying close. An end time set earlier at end of stream
    // is kept, so a later close does not move it.
    long currentTime = timer.c();
    if (endTime == -1) {
      endTime = currentTime;
    }
    // These steps run only if the underlying close succeeds. A failing close reports a failure
    // instead of finishing the metric.
    try {
      stream.close();
      if (bytesRead > 0) {
        metricBuilder.setResponsePayloadBytes(bytesRead);
      }
      if (startTime != -1) {
        metricBuilder.setResponseStartTime(startTime);
      }
      metricBuilder.setResponseEndTime(endTime);
      // Finishes the metric on close, whether or not the stream was read to the end.
      metricBuilder.build();
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /** Instruments the {@link InputStream#mark} call of the instrumented InputStream. */
  @Override
  public void mark(int i) {
    stream.mark(i);
  }

  /** Instruments the {@link InputStream#markSupported} call of the instrumented InputStream. */
  @Override
  public boolean markSupported() {
    return stream.markSupported();
  }

  /**
   * Instruments the {@link InputStream#read()} call of the instrumented InputStream. Also increases
   * byte counter of internal metric builder.
   */
  @Override
  public int read() throws IOException {
    try {
      int result = stream.read();
      long currentTime = timer.c();
      // The first data access fixes the start time when the builder supplied none.
      if (startTime == -1) {
        startTime = currentTime;
      }
      // Only the first end of stream sets the end time and builds the metric; later ones count
      // nothing.
      if (result == -1 && endTime == -1) {
        endTime = currentTime;
        metricBuilder.setResponseEndTime(endTime);
        metricBuilder.build();
      } else if (result != -1) {
        // The single-byte read adds exactly one to the running total.
        bytesRead++;
        metricBuilder.setResponsePayloadBytes(bytesRead);
      }
      return result;
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /** Instruments the {@link InputStream#reset} call of the instrumented InputStream. */
  @Override
  public void reset() throws IOException {
    try {
      stream.reset();
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /** Instruments the {@link InputStream#skip} call of the instrumented InputStream. */
  @Override
  public long skip(long n) throws IOException {
    try {
      long skipped = stream.skip(n);
      long currentTime = timer.c();
      if (startTime == -1) {
        startTime = currentTime;
      }
      // Only a skip result of -1 is treated as end of stream here, and unlike read, the metric is
      // not built at this point.
      if (skipped == -1 && endTime == -1) {
        endTime = currentTime;
        metricBuilder.setResponseEndTime(endTime);
      } else {
        bytesRead += skipped;
        metricBuilder.setResponsePayloadBytes(bytesRead);
      }
      return skipped;
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /** Instruments the {@link InputStream#read(byte[], int, int)} call of the instrumented InputStream. */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      int result = stream.read(b, off, len);
      long currentTime = timer.c();
      if (startTime == -1) {
        startTime = currentTime;
      }
      if (result == -1 && endTime == -1) {
        endTime = currentTime;
        metricBuilder.setResponseEndTime(endTime);
        metricBuilder.build();
      } else if (result != -1) {
        // The count returned by the delegate is added, so the total follows the bytes actually
        // delivered, not the requested len.
        bytesRead += result;
        metricBuilder.setResponsePayloadBytes(bytesRead);
      }
      return result;
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }

  /** Instruments the {@link InputStream#read(byte[])} call of the instrumented InputStream. */
  @Override
  public int read(byte[] b) throws IOException {
    try {
      int result = stream.read(b);
      long currentTime = timer.c();
      if (startTime == -1) {
        startTime = currentTime;
      }
      if (result == -1 && endTime == -1) {
        endTime = currentTime;
        metricBuilder.setResponseEndTime(endTime);
        metricBuilder.build();
      } else if (result != -1) {
        bytesRead += result;
        metricBuilder.setResponsePayloadBytes(bytesRead);
      }
      return result;
    } catch (IOException e) {
      metricBuilder.setResponseEndTime(timer.c());
      ResponseUtils.reportFailure(metricBuilder);
      throw e;
    }
  }
}
