/*
 * Runs work on an ExecutorService and reports it through a small implementation of the Play
 * services Task API. runAsync wraps a Runnable in a RunnableTask, submits it and returns the task.
 * When the work ends, trySetComplete fires success or failure listeners, then complete listeners,
 * then the task's single CompletionListener. ContinuationTask, ChainedTask and AllTasksCompletion
 * link tasks by installing themselves as that CompletionListener on their inputs. Each task guards
 * its state with its own lock, and listeners added after completion are submitted to the executor
 * instead.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
	/**
	 * Shared single-thread executor, created on first use by a TaskExecutor built with null. Every
	 * such TaskExecutor runs its work one job at a time, in submission order.
	 */
	public static ExecutorService defaultExecutor;

	public final ExecutorService executor;

	public TaskExecutor(ExecutorService executor) {
		if (executor == null) {
			if (defaultExecutor == null) {
				defaultExecutor = Executors.newSingleThreadExecutor();
			}
			executor = defaultExecutor;
		}
		this.executor = executor;
	}

	/**
	 * Requires the executor to be a ScheduledExecutorService, or the cast throws
	 * ClassCastException. A repeatDelay above zero repeats with that gap between the end of one
	 * run and the start of the next. For example, (r, 0, 5, SECONDS) runs now and then 5 seconds
	 * after each run finishes. Zero or less runs r once after initialDelay.
	 */
	public final ScheduledFuture<?> scheduleWithDelay(final Runnable r, final long initialDelay, final long repeatDelay, final TimeUnit unit) {
		final ScheduledExecutorService execService = (ScheduledExecutorService) this.executor;
		if (execService != null) {
			if (repeatDelay > 0) {
				return execService.scheduleWithFixedDelay(r, initialDelay, repeatDelay, unit);
			} else {
				return execService.schedule(r, initialDelay, unit);
			}
		}
		return null;
	}

	/**
	 * The task itself is submitted as the Runnable, so its run records the outcome. The Future
	 * returned by submit is not kept.
	 */
	public final Task<Void> runAsync(Runnable r) {
		final RunnableTask task = new RunnableTask(executor, r);
		executor.submit(task);
		return task;
	}

	/**
	 * Task whose outcome fields are written by the subclass's run before trySetComplete, then
	 * frozen by the completed flag. Callbacks run synchronously on the completing thread, or on
	 * executor when they are added after completion.
	 */
	public static class TaskImpl<TResult> extends Task<TResult> {
		public final ExecutorService executor;

		public boolean completed;
		public boolean cancelled;
		public boolean successful;
		public Exception exception;
		public TResult result;
		public final Object lock;

		public ArrayList<OnCompleteListener<TResult>> continuations;
		public ArrayList<OnSuccessListener<? super TResult>> successListeners;
		public ArrayList<OnFailureListener> failureListeners;
		/**
		 * At most one pending CompletionListener, used to chain tasks. It is cleared after it
		 * fires on completion.
		 */
		public CompletionListener completionListener;

		@Override
		public final Task<TResult> addOnFailureListener(final OnFailureListener onFailureListener) {
			synchronized (lock) {
				if (failureListeners == null) {
					failureListeners = new ArrayList<>(1);
				}
				failureListeners.add(onFailureListener);

				// A listener added after completion has missed trySetComplete, so a
				// CallbackRunnable carrying it is submitted to executor. Earlier listeners are
				// only in the list, so none is called twice.
				if (completed && !successful) {
					executor.submit(new CallbackRunnable(this, onFailureListener, 0));
				}
			}
			return this;
		}

		@Override
		public final Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> continuation) {
			synchronized (lock) {
				if (continuations == null) {
					continuations = new ArrayList<>(1);
				}
				continuations.add(continuation);

				if (completed) {
					executor.submit(new CallbackRunnable(this, continuation, 1));
				}
			}
			return this;
		}

		@Override
		public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener onFailureListener) {
			return addOnFailureListener(onFailureListener);
		}

		@Override
		public final Task<TResult> addOnSuccessListener(final Executor executor, final OnSuccessListener<? super TResult> onSuccessListener) {
			synchronized (lock) {
				if (successListeners == null) {
					successListeners = new ArrayList<>(1);
				}
				successListeners.add(onSuccessListener);

				if (completed && successful) {
					this.executor.submit(new CallbackRunnable(this, onSuccessListener, 2));
				}
			}
			return this;
		}

		@Override
		public final <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation) {
			// continueWith and continueWithTask both take this task's CompletionListener slot.
			// Calling either while a listener is pending throws InvalidParameterException.
			return new ContinuationTask<>(executor, this, continuation);
		}

		@Override
		public final <TContinuationResult> Task<TContinuationResult> continueWithTask(final Continuation<TResult, Task<TContinuationResult>> continuation) {
			return new ChainedTask<>(executor, this, continuation);
		}

		@Override
		public final Exception getException() {
			return exception;
		}

		@Override
		public final TResult getResult() {
			return result;
		}

		@Override
		public final <X extends Throwable> TResult getResult(Class<X> aClass) {
			// The exception class is ignored and nothing is thrown. A failed task returns its
			// result field, normally null.
			return result;
		}

		@Override
		public final boolean isCanceled() {
			return cancelled;
		}

		@Override
		public final boolean isComplete() {
			return completed;
		}

		@Override
		public final boolean isSuccessful() {
			// A task that set successful but was cancelled still reports failure here.
			return completed && !cancelled && successful;
		}

		public TaskImpl(ExecutorService executor) {
			this.executor = executor;
			this.completed = false;
			this.cancelled = false;
			this.successful = false;
			this.exception = null;
			this.result = null;
			this.lock = new Object();
		}

		public final void trySetComplete() {
			synchronized (lock) {
				// Completion happens once and later calls do nothing, so a task cannot switch
				// outcome.
				if (!completed) {
					// The run's success flag survives only with no cancel and no exception. For
					// example, AllTasksCompletion starts true and ends false if any input failed.
					successful &= !cancelled && exception == null;
					completed = true;

					if (successful) {
						if (successListeners != null) {
							for (final OnSuccessListener<? super TResult> listener : successListeners) {
								listener.onSuccess(result);
							}
						}
					} else {
						// A failure with no exception gets a plain Exception, so failure listeners
						// and getException() never see null here.
						if (exception == null) {
							exception = new Exception();
						}
						if (failureListeners != null) {
							for (final OnFailureListener listener : failureListeners) {
								listener.onFailure(exception);
							}
						}
					}
					// Complete listeners run for both outcomes, after the outcome-specific ones.
					if (continuations != null) {
						for (final OnCompleteListener<TResult> continuation : continuations) {
							continuation.onComplete(this);
						}
					}
					if (completionListener != null) {
						completionListener.onComplete(this);
						// Cleared so the chained task is notified once and the slot can accept a
						// new listener.
						completionListener = null;
					}
				}
			}
		}

		public final void setCompletionListener(CompletionListener listener) {
			synchronized (lock) {
				// Replacing a pending listener is refused, and null clears the slot. On a
				// completed task the new listener fires at once, on the caller's thread and while
				// this lock is held.
				if (listener != null && completionListener != null) {
					throw new InvalidParameterException();
				}
				completionListener = listener;
				if (completed && listener != null) {
					listener.onComplete(this);
				}
			}
		}
	}

	public static final class CallableTask<TResult> extends TaskImpl<TResult> implements Runnable {
		public final Callable<TResult> callable;

		public CallableTask(ExecutorService executor, Callable<TResult> callable) {
			super(executor);
			this.callable = callable;
		}

		@Override
		public final void run() {
			// Exceptions from call are printed and kept as the failure, and the finally block
			// completes the task either way.
			try {
				this.result = callable.call();
				successful = true;
			} catch (Exception e) {
				e.printStackTrace();
				successful = false;
				this.exception = e;
			} finally {
				trySetComplete();
			}
		}
	}

	public static final class RunnableTask extends TaskImpl<Void> implements Runnable {
		public final Runnable runnable;

		public RunnableTask(ExecutorService executor, Runnable runnable) {
			super(executor);
			this.runnable = runnable;
		}

		@Override
		public final void run() {
			// Same outcome handling as CallableTask, with a null result on success.
			try {
				runnable.run();

				this.result = null;
				successful = true;
			} catch (Exception e) {
				e.printStackTrace();
				successful = false;
				this.exception = e;
			} finally {
				trySetComplete();
			}
		}
	}

	/**
	 * Completes when every input has completed. It fails if any input failed, is cancelled if any
	 * input was, and keeps the last input exception seen. For example, with three inputs where the
	 * second throws, it completes after the third finishes, with successful false and that
	 * exception.
	 */
	public static final class AllTasksCompletion extends TaskImpl<Void> implements CompletionListener {
		public boolean inProgress;
		public final Collection<? extends TaskImpl<?>> tasks;

		@SuppressWarnings("unchecked")
		public AllTasksCompletion(ExecutorService executor, final Collection<? extends Task<?>> tasks) {
			super(executor);
			successful = true; // Successful if there are no failures.

			// Every input must be a TaskImpl, checked before any listener is registered, or the
			// constructor throws UnsupportedOperationException.
			if (tasks.size() > 0) {
				boolean allImpl = true;
				for (final Task<?> task : tasks) {
					allImpl &= task instanceof TaskImpl<?>;
				}
				if (!allImpl) {
					throw new UnsupportedOperationException();
				}

				// While inProgress is true, inputs that are already complete call onComplete from
				// setCompletionListener during the loop. onComplete records their outcome but
				// leaves them in the collection being iterated. The given collection is kept, not
				// copied, and emptied in place, so it must allow removal.
				inProgress = true;
				this.tasks = (Collection<? extends TaskImpl<?>>) (Collection<?>) tasks;
				for (final TaskImpl<?> task : this.tasks) {
					task.setCompletionListener(this);
				}
				// Tasks finishing on other threads call onComplete under lock, so the collection and
				// flags change under it here too.
				synchronized (lock) {
					inProgress = false;

					// Drops inputs that finished during registration, whose outcomes onComplete
					// already recorded. If all did, this task completes now.
					this.tasks.removeIf(IsCompletePredicate.INSTANCE);

					if (this.tasks.isEmpty()) {
						trySetComplete();
					}
				}
			} else {
				// With no inputs, the task succeeds with a null result and no exception once the
				// executor runs it.
				this.tasks = null;

				// Nothing to wait for; complete on the executor.
				executor.submit(new Runnable() {
					@Override
					public final void run() {
						trySetComplete();
					}
				});
			}
		}

		@Override
		public final void onComplete(TaskImpl<?> task) {
			// Input tasks may complete on several threads at once, so each folds in its outcome
			// under lock.
			synchronized (lock) {
				// Tasks not in the collection, such as ones already removed, are ignored.
				if (tasks.contains(task)) {
					if (!inProgress) {
						tasks.remove(task);
					}

					if (task.cancelled) {
						cancelled = true;
					}
					if (!task.isSuccessful()) {
						successful = false;
					}
					if (task.exception != null) {
						this.exception = task.exception;
					}

					if (tasks.isEmpty()) {
						trySetComplete();
					}
				}
			}
		}
	}

	public interface CompletionListener {
		void onComplete(final TaskImpl<?> task);
	}

	public static final class ContinuationTask<TLastResult, TContinuationResult> extends TaskImpl<TContinuationResult> implements Runnable, CompletionListener {
		public final TaskImpl<TLastResult> source;
		public final Continuation<TLastResult, TContinuationResult> continuation;

		/**
		 * Runs continuation on executor after source completes, whatever its outcome. The
		 * continuation receives source and decides what to do. This task's outcome is the
		 * continuation's return value or thrown exception.
		 */
		public ContinuationTask(ExecutorService executor, TaskImpl<TLastResult> source, Continuation<TLastResult, TContinuationResult> continuation) {
			super(executor);
			this.source = source;
			this.continuation = continuation;

			source.setCompletionListener(this);
		}

		@Override
		public final void onComplete(TaskImpl<?> task) {
			if (task == source) {
				// Continuation runs on TaskImpl completion.
				executor.submit(this);
			}
		}

		@Override
		public final void run() {
			boolean source_completed = source.completed;
			try {
				this.result = continuation.then(source);

				successful = true;
			} catch (Exception e) {
				e.printStackTrace();
				successful = false;
				this.exception = e;
			} finally {
				trySetComplete();
			}
		}
	}

	public static final class ChainedTask<TLastResult, TContinuationResult> extends TaskImpl<TContinuationResult> implements Runnable, CompletionListener {
		public final TaskImpl<TLastResult> source;
		public final Continuation<TLastResult, Task<TContinuationResult>> continuation;

		/**
		 * Like ContinuationTask, but the continuation returns another task, and this task
		 * completes with that task's result, cancel flag, exception and success.
		 */
		public ChainedTask(ExecutorService executor, TaskImpl<TLastResult> source, Continuation<TLastResult, Task<TContinuationResult>> continuation) {
			super(executor);
			this.source = source;
			this.continuation = continuation;

			source.setCompletionListener(this);
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onComplete(TaskImpl<?> task) {
			// onComplete is called first by source and later by the returned task, once run has
			// registered on it.
			if (task == source) {
				// Continuation runs on TaskImpl completion.
				executor.submit(this);
			} else {
				cancelled = task.cancelled;
				if (task.exception != null) {
					this.exception = task.exception;
				}
				// The result is copied even on failure, where it is normally null.
				this.result = (TContinuationResult) task.result;

				successful = task.isSuccessful();

				trySetComplete();
			}
		}

		@Override
		public final void run() {
			boolean source_completed = source.completed;

			Task<TContinuationResult> chainedTask = null;
			try {
				chainedTask = continuation.then(source);
			} catch (Exception e) {
				e.printStackTrace();
				this.exception = e;
			}

			// The returned task must be a TaskImpl. A continuation that throws, returns null or
			// returns another kind of task fails this task, as the Tasks API does, so that a chain
			// always completes.
			if (chainedTask instanceof TaskImpl<?>) {
				@SuppressWarnings("unchecked") final TaskImpl<TContinuationResult> impl = (TaskImpl<TContinuationResult>) chainedTask;
				// If impl is already complete, setCompletionListener calls onComplete at once,
				// finishing this task on this thread.
				impl.setCompletionListener(this);
			} else {
				// successful is still false here, so trySetComplete reports failure with this
				// exception.
				if (this.exception == null) {
					this.exception = chainedTask == null ? new NullPointerException("Continuation returned null") : new UnsupportedOperationException();
				}
				trySetComplete();
			}
		}
	}
}
