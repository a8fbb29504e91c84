/*
 * Reads typed values for one row of a DataHolder. The constructor checks the row and finds its
 * window once. Each getter then validates the column and row through the holder and reads that
 * window's cell at the column's index.
 */
package data;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Objects;

public abstract class DataRow {
    public final DataHolder holder;

    public int row;
    public int windowIndex;
    public DataRow(DataHolder holder, int row) {
        // A null holder throws NullPointerException with this message.
        Objects.requireNonNull(holder, "null reference");
        this.holder = holder;
        int windowIndex = 0;
        // A row below 0, or not below the holder's count, throws IllegalStateException.
        Preconditions.checkState(row >= 0 && row < holder.getCount());
        this.row = row;
        while (true) {
            int[] windowStarts = holder.windowRowOffsets;
            if (windowIndex >= windowStarts.length) {
                break;
            }

            // The first offset above the row means the previous window holds it.
            if (row < windowStarts[windowIndex]) {
                --windowIndex;
                break;
            }

            ++windowIndex;
        }

        // If no offset exceeds the row, the loop ends at the array's length and the last window is
        // used. With offsets [0, 10], row 12 gets window 1, while row 5 stops at index 1 and steps
        // back to 0.
        this.windowIndex = windowIndex == holder.windowRowOffsets.length ? windowIndex - 1 : windowIndex;
    }

    public final Uri getUri(String column) {
        holder.checkColumnAndRow(column, row);
        // The row is passed as is, without subtracting the window's offset.
        String value = holder.windows[windowIndex].getString(row, holder.columnIndices.getInt(column));

        // A null cell gives a null Uri instead of being parsed.
        return value != null ? Uri.parse(value) : null;
    }
    public final boolean hasColumn(String column) {
        // Checks only the column map, not the row.
        return this.holder.columnIndices.containsKey(column);
    }
    public final boolean hasNull(String column) {
        holder.checkColumnAndRow(column, row);
        return holder.windows[windowIndex].isNull(row, holder.columnIndices.getInt(column));
    }

    public final boolean getBoolean(String column) {
        holder.checkColumnAndRow(column, row);
        // Only a stored 1 reads as true; 0, 2 or -1 all read as false.
        return holder.windows[windowIndex].getLong(row, holder.columnIndices.getInt(column)) == 1L;
    }

    public final int getInteger(String column) {
        holder.checkColumnAndRow(column, row);
        return holder.windows[windowIndex].getInt(row, holder.columnIndices.getInt(column));
    }

    public final long getLong(String column) {
        holder.checkColumnAndRow(column, row);
        return holder.windows[windowIndex].getLong(row, holder.columnIndices.getInt(column));
    }
    public final String getString(String column) {
        holder.checkColumnAndRow(column, row);
        return holder.windows[windowIndex].getString(row, holder.columnIndices.getInt(column));
    }
}
