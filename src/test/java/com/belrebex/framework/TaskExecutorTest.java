/*
 * Runs TaskExecutor's Task implementation on a single-thread executor to check how runAsync and
 * CallableTask complete with a result or an exception. It also checks how continueWith and
 * continueWithTask build chains, that AllTasksCompletion completes only after all its inputs, and
 * that listeners fire even when added late. Every test waits through await, which adds a
 * completion listener and gives up after five seconds, so a task that never completes fails the
 * test instead of hanging it. The executor is shut down after each test.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.tasks.Task;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the project's own Task runtime on a real single-thread executor, the way the Drive sync and
 * billing use it, and checks the rules their chains rely on.
 */
public final class TaskExecutorTest
{
    /**
     * One worker thread, so callables submitted here run one after another in submission order.
     */
    private final TaskExecutor runner = new TaskExecutor(Executors.newSingleThreadExecutor());

    @After
    public void stopExecutor()
    {
        // shutdownNow interrupts a callable still blocked on a latch, so a failing test leaves no
        // thread waiting.
        runner.executor.shutdownNow();
    }

    // Submits a callable the way app.drive.TaskRunner.callAsync does.
    private <T> Task<T> callAsync(Callable<T> callable)
    {
        // The task wraps the callable and is itself submitted, so it runs the callable and
        // completes on the executor thread.
        final TaskExecutor.CallableTask<T> task = new TaskExecutor.CallableTask<>(runner.executor, callable);
        runner.executor.submit(task);
        return task;
    }

    // Waits for the task through a completion listener, which any number of callers may add.
    private static <T> Task<T> await(Task<T> task) throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(t -> done.countDown());
        // If five seconds pass without completion, the assertion fails with this message.
        assertTrue("task never completed", done.await(5, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void runAsyncAndCallAsyncCompleteWithTheirOutcome() throws Exception
    {
        // An array, so the lambda can set the flag.
        final boolean[] ran = new boolean[1];
        final Task<Void> run = await(runner.runAsync(() -> ran[0] = true));
        assertTrue(ran[0]);
        assertTrue(run.isSuccessful());
        // runAsync gives a Task of Void, so a success carries a null result.
        assertNull(run.getResult());

        final IllegalStateException boom = new IllegalStateException("boom");
        final Task<Void> failed = await(runner.runAsync(() -> { throw boom; }));
        assertFalse(failed.isSuccessful());
        // The exception thrown by the runnable is kept as it is, not wrapped.
        assertSame(boom, failed.getException());

        final Task<String> call = await(callAsync(() -> "value"));
        assertTrue(call.isSuccessful());
        assertEquals("value", call.getResult());
    }

    @Test
    public void continuationsChainResultsAndANullTaskFailsTheChain() throws Exception
    {
        // The continuation doubles 21 from the first task, giving 42.
        final Task<Integer> doubled = await(callAsync(() -> 21).continueWith(task -> task.getResult() * 2));
        assertEquals(Integer.valueOf(42), doubled.getResult());

        // The continuation starts a second callable that appends b to the first result, a, so the
        // chain ends with ab.
        final Task<String> chained = await(callAsync(() -> "a").continueWithTask(task -> callAsync(() -> task.getResult() + "b")));
        assertTrue(chained.isSuccessful());
        assertEquals("ab", chained.getResult());

        // A continueWithTask continuation that returns null must still finish the chain, as a
        // failure, or everything waiting on it (whenAll, the sync callback) hangs.
        final Task<Object> nullChain = await(callAsync(() -> "a").continueWithTask(task -> null));
        assertFalse(nullChain.isSuccessful());
        assertTrue(nullChain.getException() instanceof NullPointerException);

        // A continuation that throws fails the chain with its exception.
        final IllegalStateException boom = new IllegalStateException("boom");
        final Task<Object> thrown = await(callAsync(() -> "a").continueWithTask(task -> { throw boom; }));
        assertFalse(thrown.isSuccessful());
        assertSame(boom, thrown.getException());
    }

    @Test
    public void whenAllWaitsForEveryTaskAndFailsIfOneFails() throws Exception
    {
        final CountDownLatch release = new CountDownLatch(1);
        final IllegalStateException boom = new IllegalStateException("boom");
        // The slow callable holds the only executor thread until release, so failing and last stay
        // queued behind it and all cannot complete yet.
        final Task<Integer> slow = callAsync(() -> { release.await(); return 1; });
        final Task<Void> failing = runner.runAsync(() -> { throw boom; });
        final Task<Integer> last = callAsync(() -> 3);
        // A mutable ArrayList, because finished tasks are removed from the list, which the next
        // test relies on.
        final Task<Void> all = new TaskExecutor.AllTasksCompletion(runner.executor, new ArrayList<>(Arrays.asList(slow, failing, last)));

        // The outcome is read inside a completion listener, which runs as the task completes, so a
        // whenAll that completes too early is seen before later tasks change it.
        final List<Object> atCompletion = new ArrayList<>();
        all.addOnCompleteListener(task -> atCompletion.addAll(Arrays.asList(failing.isComplete() && last.isComplete(), task.isSuccessful(), task.getException())));
        assertFalse(all.isComplete());

        release.countDown();
        await(all);
        // At completion both other tasks were done, the whole failed, and the exception was boom.
        assertEquals(Arrays.asList(true, false, boom), atCompletion);
    }

    @Test
    public void whenAllTakesTasksFinishingOnTwoThreadsOneAtATime() throws Exception
    {
        // Two threads, so the two inputs can finish at the same moment.
        final ExecutorService pool = Executors.newFixedThreadPool(2);
        final CountDownLatch release = new CountDownLatch(1);
        // Counts removals that have begun; each one waits here for the other.
        final CountDownLatch bothIn = new CountDownLatch(2);
        final AtomicInteger inside = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final List<TaskExecutor.CallableTask<Integer>> inputs = new ArrayList<>();
        for (int i = 0; i < 2; i++)
        {
            // Both inputs block on release, so they can be started first and then let go together.
            inputs.add(new TaskExecutor.CallableTask<>(pool, () -> { release.await(); return 1; }));
        }

        // Each removal waits up to a second for the other, so two removals not kept apart overlap.
        final List<Task<?>> tasks = new ArrayList<Task<?>>(inputs)
        {
            @Override
            public boolean remove(Object task)
            {
                // most keeps the highest number of removals running at once.
                most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                bothIn.countDown();
                try
                {
                    // If removals are kept apart, the first waits out the full second alone before
                    // the second starts; otherwise both pass together and most reaches 2.
                    bothIn.await(1, TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag, since shutdownNow may interrupt this wait.
                    Thread.currentThread().interrupt();
                }
                inside.decrementAndGet();
                return super.remove(task);
            }
        };
        final Task<Void> all = new TaskExecutor.AllTasksCompletion(runner.executor, tasks);
        // The inputs start only after AllTasksCompletion is built, so it sees both of them finish.
        inputs.forEach(pool::submit);
        release.countDown();
        try
        {
            assertTrue(await(all).isSuccessful());
            // A value of 1 means the two removals never overlapped.
            assertEquals(1, most.get());
        }
        finally
        {
            // The pool is stopped even when an assertion fails.
            pool.shutdownNow();
        }
    }

    @Test
    public void listenersAddedAfterCompletionAreCalled() throws Exception
    {
        // Both tasks have already completed before any listener below is added.
        final Task<String> done = await(callAsync(() -> "value"));
        final IllegalStateException boom = new IllegalStateException("boom");
        final Task<Void> failed = await(runner.runAsync(() -> { throw boom; }));

        final CountDownLatch called = new CountDownLatch(3);
        final Object[] seen = new Object[3];
        done.addOnCompleteListener(task -> { seen[0] = task; called.countDown(); });
        // null is passed as the first argument, and the listener must still be called.
        done.addOnSuccessListener(null, result -> { seen[1] = result; called.countDown(); });
        failed.addOnFailureListener(e -> { seen[2] = e; called.countDown(); });

        // All three late listeners must fire within five seconds.
        assertTrue("late listeners were not called", called.await(5, TimeUnit.SECONDS));
        assertSame(done, seen[0]);
        assertEquals("value", seen[1]);
        assertSame(boom, seen[2]);
    }

    @Test
    public void aPendingTaskFeedsOnlyOneContinuation() throws Exception
    {
        final CountDownLatch release = new CountDownLatch(1);
        // Blocked on release, so it is still pending when the continuations are added.
        final Task<String> pending = callAsync(() -> { release.await(); return "x"; });
        // This first continuation takes the pending task's only completion slot.
        final Task<String> first = pending.continueWith(task -> task.getResult() + "1");

        // The completion slot is taken, so neither continueWith nor continueWithTask may join.
        try
        {
            pending.continueWith(task -> task.getResult() + "2");
            fail("a second continueWith was accepted");
        }
        catch (InvalidParameterException expected)
        {
        }
        try
        {
            pending.continueWithTask(task -> callAsync(() -> "3"));
            fail("a continueWithTask after continueWith was accepted");
        }
        catch (InvalidParameterException expected)
        {
        }

        // Once released, the first continuation still runs and appends 1 to x, giving x1.
        release.countDown();
        assertEquals("x1", await(first).getResult());
    }
}
