/*
 * Records response details into an HttpMetricBuilder and then hands the response to the wrapped
 * ResponseHandler, returning that handler's result unchanged.
 */
package app.perf.network;

import app.counts.HttpMetricBuilder;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/** A delegating, instrumented {@link ResponseHandler} that collects network metrics into a given metric builder. */
public class InstrumentedResponseHandler implements ResponseHandler {
  private final ResponseHandler delegate;
  private final Timer timer;
  private final HttpMetricBuilder metricBuilder;

  public InstrumentedResponseHandler(
      ResponseHandler delegate, Timer timer, HttpMetricBuilder metricBuilder) {
    this.delegate = delegate;
    this.timer = timer;
    this.metricBuilder = metricBuilder;
  }

  /**
   * Collects network metrics from a given {@link HttpResponse} before delegating the actual
   * {@link ResponseHandler#handleResponse} call.
   */
  @Override
  public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
    // The end time is taken when the response arrives, before the content is handled.
    metricBuilder.setResponseEndTime(timer.c());
    metricBuilder.setResponseCode(response.getStatusLine().getStatusCode());
    Long contentLength = ResponseUtils.getContentLength(response);
    // When ResponseUtils finds no length, the payload size is left unset rather than recorded as
    // zero.
    if (contentLength != null) {
      metricBuilder.setResponsePayloadBytes(contentLength.longValue());
    }
    String responseHeader = ResponseUtils.getResponseHeader(response);
    if (responseHeader != null) {
      metricBuilder.setResponseHeader(responseHeader);
    }
    // The metric is finished before the delegate runs, so the time the delegate spends is not
    // counted, and an exception from the delegate can't stop the metric from being built.
    metricBuilder.build();
    return delegate.handleResponse(response);
  }
}
