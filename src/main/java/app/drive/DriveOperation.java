package app.drive;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrebex.framework.CursorHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import k1.m_2;
import k1.q_2;

import s1.u;

/**
 * The three fields mean different things in each interface method, and each method casts them to
 * its own types.
 */
public final class DriveOperation implements h3.a_2, t1.b_2.a_2, u.a_2 {
    public final Object d;
    public final Object e;
    public final Object f;

    public DriveOperation(Object o1, Object o2, Object o3) {
        this.d = o1;
        this.e = o2;
        this.f = o3;
    }

    @Override // h3.a_2
    public final Object d(h3.i_2 task) {
        TaskRunner taskRunner = (TaskRunner) this.d;
        ArrayList arrayList = (ArrayList) this.e;
        TaskRunner.Folder folder = (TaskRunner.Folder) this.f;
        ArrayList arrayList2 = new ArrayList();
        // Files are moved only if the task succeeded with a list. Otherwise whenAll is given an
        // empty list.
        if (task.p() && task.l() != null) {
            String apppath = ((TaskRunner.Folder) arrayList.get(0)).name;
            Iterator it = ((ArrayList) task.l()).iterator();
            while (it.hasNext()) {
                arrayList2.add(((TaskRunner.DriveFile) it.next()).moveTo(folder));
            }
        }
        return taskRunner.whenAll(arrayList2);
    }

    @Override // t1.b_2.a_2
    public final Object b() {
        q1.b_2 scheduler = (q1.b_2) this.d;
        q_2 transportContext = (q_2) this.e;
        m_2 event = (m_2) this.f;
        scheduler.d.G(transportContext, event);
        scheduler.a.a(transportContext, 1);
        return null;
    }

    @Override // s1.u.a_2
    public final Object c(Object obj) {
        u store = (u) this.d;
        String sqlUpdate = (String) this.e;
        String sqlFind = (String) this.f;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        h1.b_2 encoding = u.i;
        Objects.requireNonNull(store);
        database.compileStatement(sqlUpdate).execute();
        Cursor rawQuery = database.rawQuery(sqlFind, null);
        u.i(rawQuery, new CursorHandler(store));
        // After the query result is handled, rows with 16 or more attempts are deleted.
        database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }
}
