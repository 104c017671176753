/*
 * Forwards cancel, failure and success callbacks directly into one TaskCompletionSource. Each
 * added listener is handed to the executor, wrapped in a ListenerTask together with this instance.
 * The static accessors let that task reach the shared ListenerSet and source.
 */
package tasks;

import java.util.concurrent.Executor;

final class ExecutorListener implements CancelListener, ListenerRegistrar, FailureListener, SuccessListener {
  private final Executor executor;
  private final ListenerSet handler;
  private final TaskCompletionSource source;

  public ExecutorListener(Executor executor, ListenerSet handler, TaskCompletionSource source) {
    this.executor = executor;
    this.handler = handler;
    this.source = source;
  }

  static ListenerSet getHandler(ExecutorListener listener) {
    return listener.handler;
  }

  static TaskCompletionSource getSource(ExecutorListener listener) {
    return listener.source;
  }

  @Override
  public final void onCanceled() {
    this.source.setCanceled();
  }

  @Override
  public final void addListener(Listener listener) {
    // addListener returns without running the listener; when it runs depends on the executor.
    this.executor.execute(new ListenerTask(this, listener));
  }

  @Override
  public final void onFailure(Exception exception) {
    this.source.setException(exception);
  }

  @Override
  public final void onSuccess(Object result) {
    this.source.setResult(result);
  }
}
