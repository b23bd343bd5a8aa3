package androidx.work.impl.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackingRunnableTest {

  private static ConstraintTrackingWorker newWorker() {
    return new ConstraintTrackingWorker(
        RuntimeEnvironment.getApplication(),
        new WorkerParameters(
            UUID.randomUUID(),
            Data.EMPTY,
            Collections.emptyList(),
            new WorkerParameters.RuntimeExtras(),
            0,
            new SynchronousExecutor(),
            new WorkManagerTaskExecutor(new SynchronousExecutor()),
            WorkerFactory.getDefaultWorkerFactory(),
            (context, id, data) -> null,
            (context, id, info) -> null));
  }

  /** Runs the runnable on a fresh worker and returns what the worker's future completes with. */
  private static Result run(boolean constraintsUnmet) throws Exception {
    ConstraintTrackingWorker worker = newWorker();
    worker.mAreConstraintsUnmet = constraintsUnmet;
    SettableFuture<Result> inner = SettableFuture.create();
    inner.set(Result.success());
    new ConstraintTrackingRunnable(worker, inner).run();
    return worker.mFuture.get(5, TimeUnit.SECONDS);
  }

  @Test
  public void unmetConstraints_completeWorkerFutureWithRetry() throws Exception {
    assertEquals(Result.retry(), run(true));
  }

  @Test
  public void metConstraints_handInnerFutureOnToWorker() throws Exception {
    assertEquals(Result.success(), run(false));
  }
}
