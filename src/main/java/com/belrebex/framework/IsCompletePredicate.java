/*
 * Predicate that is true for a TaskImpl that has completed. AllTasksCompletion uses it to drop
 * inputs that are already done.
 */
package com.belrebex.framework;

import java.util.function.Predicate;

public final class IsCompletePredicate implements Predicate<TaskExecutor.TaskImpl<?>> {
	public static final IsCompletePredicate INSTANCE = new IsCompletePredicate();

	@Override
	public final boolean test(final TaskExecutor.TaskImpl<?> task) {
		return task.completed;
	}
}
