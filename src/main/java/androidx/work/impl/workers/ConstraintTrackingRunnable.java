package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Runnable that either cleans up a stopped worker or hands the given future on to it.
 */
public class ConstraintTrackingRunnable implements Runnable {
  public final ConstraintTrackingWorker worker;
  public final ListenableFuture<ListenableWorker.Result> future;

  public ConstraintTrackingRunnable(ConstraintTrackingWorker worker, ListenableFuture<ListenableWorker.Result> future) {
    this.worker = worker;
    this.future = future;
  }

  @Override

  public void run() {
    // The flag test and the hand-off both run under the worker's lock, so the branch taken cannot
    // change between them.
    synchronized (worker.mLock) {
      if (worker.mAreConstraintsUnmet) {
        worker.setFutureRetry();
      } else {
        worker.mFuture.setFuture(future);
      }
    }
  }
}
