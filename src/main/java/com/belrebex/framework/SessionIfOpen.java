package com.belrebex.framework;

import app.drive.TaskRunner;
import h3.a_2;
import h3.i_2;

/**
 * Yields the folder only if it reports isRoot, ignoring the task result, so a failed open shows as
 * null.
 */
public final class SessionIfOpen implements a_2 {

    @Override
    public Object d(i_2 pTask) {
        return session.isRoot() ? session : null;
    }
    
    public SessionIfOpen(TaskRunner.Folder pSession) {
        session = pSession;
    }
    
    public final TaskRunner.Folder session;
}
