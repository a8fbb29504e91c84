/*
 * Task continuation that ignores the finished task's result and yields its stored folder when
 * isRoot reports true, or null otherwise.
 */
package com.belrebex.framework;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class SessionIfOpen implements Continuation {

    @Override
    public Object then(Task pTask) {
        return session.isRoot() ? session : null;
    }
    
    public SessionIfOpen(TaskRunner.Folder pSession) {
        session = pSession;
    }
    
    public final TaskRunner.Folder session;
}
