/*
 * As a dialog listener, it records a positive review answer and opens the app's store page. As a
 * continuation, it takes a task that lists folders and either commits the folder, or moves into
 * the first listed folder and merges the others into it. Every path returns a task, so a chain
 * built on it always has something to continue.
 */
package com.belrebex.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import callbacks.ListContinuation;
import app.drive.DriveOperation;
import app.drive.NullCallable;
import app.drive.NoOpFailureListener;
import app.drive.TaskRunner;

import com.belrebex.framework.fragments.FeralCommonDialog;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * One object serves two callback interfaces, and target must be the type each method casts it to:
 * the activity for the review prompt (mode 0), a folder for the folder continuation (mode 1).
 */
public final class MultiModeCallback implements Continuation, FeralCommonDialog.DialogResultListener {
    public final int mode;
    public final Object target;

    public MultiModeCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onDialogResult(FeralCommonDialog fragment, int buttonID, int linkID, Object[] extra) {
        FeralGameActivity activity = (FeralGameActivity) target;
        // Only button 1 stores HasReviewed and opens the store; every other button changes
        // nothing.
        if (buttonID == 1) {
            activity.getPreferences().edit().putBoolean("HasReviewed", true).apply();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            // Without the store app installed nothing opens, instead of a crash.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return false;
    }

    @Override
    public Object then(Task task) {
        Task returned = null;
        TaskRunner.Folder folder = (TaskRunner.Folder) target;
        // Work is done only while the parent's status is 1; otherwise the null-callable task below
        // is returned.
        if (folder.parent.status == 1) {
            Task nextTask = task;

            // A failed listing, a null result or an empty list all mean there is nothing to merge,
            // so the folder is committed as it is.
            if (!nextTask.isSuccessful() || nextTask.getResult() == null || ((ArrayList) nextTask.getResult()).size() <= 0) {
                returned = folder.commit();
            } else {
                folder.moveTo((TaskRunner.Folder)((ArrayList) nextTask.getResult()).get(0));

                // Start a task for every further folder and wait for all of them
                TaskRunner runner = folder.getRunner();
                ArrayList folders = (ArrayList) nextTask.getResult();
                TaskRunner.Folder first = (TaskRunner.Folder) folders.get(0);
                ArrayList pending = new ArrayList<>();
                if (folders.size() > 1) {
                    // For example, a listing [A, B, C] moves into A, then lists the files of B and
                    // of C and chains each listing to a DriveOperation with A as its first folder.
                    // This gives two pending tasks.
                    for (int index = 1; index < folders.size(); index++) {
                        // The no-op failure listener is attached to each pending task.
                        pending.add(((TaskRunner.Folder) folders.get(index)).findFiles(null, null)
                                .continueWithTask(new DriveOperation(runner, first)).addOnFailureListener(NoOpFailureListener.INSTANCE));
                    }
                }
                // After all pending tasks finish, ListContinuation handles the original folder
                // list with mode 2.
                returned = runner.whenAll(pending).continueWith(new ListContinuation(folders, 2));
            }
        }
        // This also covers commit() returning null, so a task is always returned.
        if (returned == null) {
            returned = folder.getRunner().callAsync(NullCallable.INSTANCE);
        }
        return returned;
    }
}
