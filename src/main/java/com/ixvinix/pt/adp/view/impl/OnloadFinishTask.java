/*
 * Runs on the handler's thread after the page calls onloadFinish and forwards that call to the
 * executor's JSExecutingListener. It logs and does nothing if that listener was never set or has
 * been collected.
 */
package com.ixvinix.pt.adp.view.impl;

import com.ixvinix.pt.util.Log;

final class OnloadFinishTask
  implements Runnable
{
  final JSWebViewExecutor executor;

  OnloadFinishTask(JSWebViewExecutor executor)
  {
    this.executor = executor;
  }

  @Override
  public final void run()
  {
    if (executor.listenerRef == null) {
      Log.e(JSWebViewExecutor.TAG, "jsExecutingListener is null");
      return;
    }

    JSExecutingListener jsExecutingListener = executor.listenerRef.get();
    if (jsExecutingListener == null) {
      Log.e(JSWebViewExecutor.TAG, "jsExecutingListener is null");
      return;
    }

    jsExecutingListener.onPageFinished();
  }
}
