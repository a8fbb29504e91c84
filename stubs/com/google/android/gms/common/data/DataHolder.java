// Stand-in for Play services' DataHolder (com.google.android.gms.common.data), which Maven Central does not serve:
// a table of named columns whose rows live in one or more CursorWindows.
package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

public final class DataHolder
{
    public final int versionCode;
    private final int statusCode;
    private final Bundle metadata;
    /** The column names. */
    public final String[] columns;
    /** Column name to column index; filled by whoever builds the holder. */
    public Bundle columnIndices;
    /** The windows that hold the rows. */
    public final CursorWindow[] windows;
    /** The first row of each window. */
    public int[] windowRowOffsets;
    /** The total row count. */
    public int rowCount;

    public DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode, Bundle metadata)
    {
        this.versionCode = versionCode;
        this.columns = columns;
        this.windows = windows;
        this.statusCode = statusCode;
        this.metadata = metadata;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public Bundle getMetadata()
    {
        return metadata;
    }

    public int getCount()
    {
        return rowCount;
    }

    /** Checks that the column exists and the row lies within the holder, before a cell is read. */
    public void checkColumnAndRow(String column, int row)
    {
        // Unlike Play services, there is no check for a closed holder, since this stub cannot be
        // closed.
        if (columnIndices == null || !columnIndices.containsKey(column))
        {
            throw new IllegalArgumentException("No such column: " + column);
        }
        if (row < 0 || row >= rowCount)
        {
            throw new CursorIndexOutOfBoundsException(row, rowCount);
        }
    }
}
