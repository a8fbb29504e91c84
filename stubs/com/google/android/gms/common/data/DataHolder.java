// Stand-in for Play services' DataHolder (com.google.android.gms.common.data), which Maven Central does not serve:
// a table of named columns whose rows live in one or more CursorWindows.
package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

public final class DataHolder
{
    public final int versionCode;
    public final int statusCode;
    public final Bundle metadata;
    /** The column names. */
    public final String[] e;
    /** Column name to column index; filled by whoever builds the holder. */
    public Bundle f;
    /** The windows that hold the rows. */
    public final CursorWindow[] g;
    /** The first row of each window. */
    public int[] j;
    /** The total row count. */
    public int k;

    public DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode, Bundle metadata)
    {
        this.versionCode = versionCode;
        this.e = columns;
        this.g = windows;
        this.statusCode = statusCode;
        this.metadata = metadata;
    }

    /** Checks that the column exists and the row lies within the holder, before a cell is read. */
    public void i0(String column, int row)
    {
        if (f == null || !f.containsKey(column))
        {
            throw new IllegalArgumentException("No such column: " + column);
        }
        if (row < 0 || row >= k)
        {
            throw new CursorIndexOutOfBoundsException(row, k);
        }
    }
}
