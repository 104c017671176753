/*
 * Wraps a Callback so a network request can be measured. The constructor keeps the delegate, the
 * Timer and a limit, and creates an HttpMetricBuilder from the given MetricReporter.
 */
package app.perf.network;

import app.counts.HttpMetricBuilder;

import com.google.firebase.perf.util.Timer;

import http.Callback;

import metrics.MetricReporter;

/** A decorator for the {@link Callback} object that instruments a network request. */
public class InstrumentedCallback implements Callback {
  private final Callback delegate;
  private final HttpMetricBuilder metricBuilder;
  private final Timer timer;
  private final long limit;

  public InstrumentedCallback(Callback delegate, MetricReporter request, Timer timer, long limit) {
    this.delegate = delegate;
    this.metricBuilder = HttpMetricBuilder.create(request);
    this.limit = limit;
    this.timer = timer;
  }
}
