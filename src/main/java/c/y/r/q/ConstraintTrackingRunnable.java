package c.y.r.q;

import androidx.work.impl.workers.ConstraintTrackingWorker;

/**
 * Runnable that either cleans up a stopped worker or hands the given future on to it.
 */
public class ConstraintTrackingRunnable implements Runnable {
  public final ConstraintTrackingWorker worker;
  public final d.c.c.a.a.a future;

  public ConstraintTrackingRunnable(ConstraintTrackingWorker worker, d.c.c.a.a.a future) {
    this.worker = worker;
    this.future = future;
  }

  @Override

  public void run() {
    // The flag test and the hand-off both run under the worker's lock, so the branch taken cannot
    // change between them.
    synchronized (worker.o) {
      if (worker.p) {
        worker.b();
      } else {
        worker.q.l(future);
      }
    }
  }
}
