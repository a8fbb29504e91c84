package app.drive;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.MultiModeCallback;
import com.belrebex.framework.TaskExecutor;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every task on one background thread owned by this runner. Each helper wraps that same
 * executor in a new TaskExecutor instead of making threads.
 */
public abstract class TaskRunner {
    public static interface FileProvider {
        java.io.File getFile();
    }

    public static interface OutputStreamProvider {
        java.io.OutputStream openStream();
    }

    /**
     * Inner class, so every DriveFile is tied to the runner that made it. The status field is not
     * set by the constructor and starts at 0; each request sets it (1 ok, 2 to 6 an error code).
     */
    public abstract class DriveFile {
        public String etag;
        public String saveType;
        public String name;
        public Folder parent;
        public String lastSync;
        public int status;

        public DriveFile(Folder tFolder, String name, String etag, String saveType, String lastSync) {
            this.etag = etag;
            this.saveType = saveType;
            this.name = name;
            this.parent = tFolder;
            this.lastSync = lastSync;
        }

        public abstract Task<Void> moveTo(Folder tFolder);

        public abstract Task<Void> delete();

        public abstract Task<Void> writeTo(OutputStreamProvider outputStreamProvider);

        public abstract Task<Void> readFrom(FileProvider fileProvider);
    }

    /**
     * Inner class bound to its runner. The status field is not set by the constructor and starts
     * at 0. A null parent means the folder is looked up from the root.
     */
    public abstract class Folder {
        public String name;
        public Folder parent;
        public int status;

        public Folder(Folder folder, String name) {
            this.name = name;
            this.parent = folder;
        }

        // Without a parent the root is fetched first; otherwise the parent's subfolders are looked up.
        public final Task<Void> ensureExists() {
            Task task;
            Continuation continuation;
            if (parent == null) {
                task = fetchRoot();
                // The continuation stores the fetched root as parent and calls ensureExists again,
                // so the second pass takes the subfolder branch.
                continuation = new FolderContinuation(this);
            } else {
                String name = this.name;
                task = parent.listSubfolders(name);
                continuation = new MultiModeCallback(this, 1);
            }
            return task.continueWithTask(continuation);
        }

        public abstract Task<Void> discard();

        public abstract Task<Void> commit();

        public abstract void rename(String oldName, String newName);
        public abstract void moveTo(Folder folder);
        public abstract Task<ArrayList<DriveFile>> findFiles(String name, String mimeType);
        public abstract Task<ArrayList<DriveFile>> findFolders(String mimeType, String name);
        public abstract void createFile(String title, String mimeType, DriveFile driveFile);
        public abstract Task<ArrayList<Folder>> listSubfolders(String folderName);
        public abstract void refresh();
        public abstract Task<Folder> fetchRoot();
        public abstract boolean isRoot();

        // The runner that owns this folder.
        public final TaskRunner getRunner() {
            return TaskRunner.this;
        }
    }

    public TaskRunner(FeralGameActivity feralGameActivity) {
        this.activity = feralGameActivity;
        // With a single thread, tasks from this runner never overlap and start in the order they
        // were submitted.
        this.executor =  Executors.newSingleThreadExecutor();
    }

    public final Task<Void> runAsync(Runnable r) {
        TaskExecutor taskExecutor = new TaskExecutor(executor);
        return taskExecutor.runAsync(r);
    }

    /**
     * The task is submitted before it is returned, so it may already be running or finished when
     * the caller gets it.
     */
    public final <TResult> Task<TResult> callAsync(Callable<TResult> callable) {
        TaskExecutor taskExecutor = new TaskExecutor(executor);
        TaskExecutor.CallableTask<TResult> callableTask = new TaskExecutor.CallableTask<>(taskExecutor.executor, callable);
        taskExecutor.executor.submit(callableTask);
        return callableTask;
    }

    /**
     * Completion is tracked on the runner's one executor, like every other task here.
     */
    public final Task<Void> whenAll(Collection<? extends Task<?>> collection) {
        TaskExecutor taskExecutor = new TaskExecutor(executor);
        return new TaskExecutor.AllTasksCompletion(taskExecutor.executor, collection);
    }

    public final FeralGameActivity activity;
    public final ExecutorService executor;
}
