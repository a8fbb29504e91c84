/*
 * Tests that DataHolderCreator reads a DataHolder from a Parcel written in the SafeParcelable
 * layout, and that DataRow reads typed values from rows spread over two CursorWindows. begin and
 * end write a field header and later fill in its size; all fields sit inside an outer object
 * header written the same way. Because the parcel carries no windows, a second DataHolder is built
 * from the parsed column names and the windows held here, with windowRowOffsets and rowCount set
 * by hand.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHolderCreatorTest {

    /** Writes a field header with the size to follow, and answers where its payload starts. */
    private static int begin(Parcel parcel, int id) {
        // 0xFFFF in the high half means the size follows as the next int, written as 0 for now;
        // the id fills the low half, so id 1 gives 0xFFFF0001.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        // The size slot sits at four bytes before this position, which end relies on.
        return parcel.dataPosition();
    }

    /** Puts the payload size, written since begin, into the field header. */
    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Fields are closed innermost first, so a nested field's size is written before its
        // enclosing object's.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Each window has the columns name, score, flag and link; the puts take global row numbers,
     * which the window offsets by its start position.
     */
    private static CursorWindow window(int start, Object[][] rows) {
        CursorWindow window = new CursorWindow("rows");
        window.setStartPosition(start);
        window.setNumColumns(4);
        for (int row = 0; row < rows.length; row++) {
            window.allocRow();
            int at = start + row;
            window.putString((String) rows[row][0], at, 0);
            window.putLong((Long) rows[row][1], at, 1);
            window.putLong((Long) rows[row][2], at, 2);
            if (rows[row][3] == null) {
                window.putNull(at, 3);
            } else {
                window.putString((String) rows[row][3], at, 3);
            }
        }
        return window;
    }

    @Test
    public void holderRoundTripsThroughParcelAndReadsBackByRow() {
        Parcel parcel = Parcel.obtain();
        // The outer object header encloses every field below and is closed last.
        int object = begin(parcel, 0x4F45);
        int field = begin(parcel, 1);
        parcel.writeStringArray(new String[] {"name", "score", "flag", "link"});
        end(parcel, field);
        field = begin(parcel, 2);
        CursorWindow[] windows = {
                window(0, new Object[][] {{"a", 1L, 1L, "http://x/a"}, {"b", 2L, 0L, null}}),
                window(2, new Object[][] {{"c", 3L, 2L, "http://x/c"}, {"d", 40L, 1L, "http://x/d"}})};
        // Robolectric's native cursor windows cannot be written to a Parcel, so the parcel carries
        // none and the rows are read from the same windows held directly below.
        parcel.writeTypedArray(new CursorWindow[0], 0);
        end(parcel, field);
        // A short header: the size sits in the header's high half.
        parcel.writeInt((4 << 16) | 3);
        parcel.writeInt(7);
        Bundle metadata = new Bundle();
        metadata.putString("next", "page2");
        field = begin(parcel, 4);
        parcel.writeBundle(metadata);
        end(parcel, field);
        // An id the reader does not know is skipped.
        field = begin(parcel, 9);
        parcel.writeLong(123L);
        end(parcel, field);
        // Field 1000 carries the version code 1 that the holder reports.
        field = begin(parcel, 1000);
        parcel.writeInt(1);
        end(parcel, field);
        end(parcel, object);
        parcel.setDataPosition(0);

        DataHolder holder = new DataHolderCreator().createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, holder.versionCode);
        assertEquals(7, holder.getStatusCode());
        assertEquals("page2", holder.getMetadata().getString("next"));
        // With no windows in the parcel the parsed holder has no rows.
        assertEquals(0, holder.getCount());
        assertEquals(0, holder.windows.length);
        assertEquals(2, holder.columnIndices.getInt("flag"));

        DataHolder rows = new DataHolder(holder.versionCode, holder.columns, windows, 0, null);
        rows.columnIndices = holder.columnIndices;
        // Window 0 holds rows 0 and 1, window 1 starts at row 2, and rowCount covers all four.
        rows.windowRowOffsets = new int[] {0, 2};
        rows.rowCount = 4;
        holder = rows;

        // DataRow is abstract, hence the empty subclass; row 1 is below the second offset, 2, so
        // it is read from window 0.
        DataRow second = new DataRow(holder, 1) { };
        assertEquals(0, second.windowIndex);
        assertEquals("b", second.getString("name"));
        // The stored null link gives hasNull true and a null Uri.
        assertTrue(second.hasNull("link"));
        assertNull(second.getUri("link"));
        assertFalse(second.getBoolean("flag"));

        DataRow last = new DataRow(holder, 3) { };
        // Row 3 is at or past offset 2, so it is read from window 1.
        assertEquals(1, last.windowIndex);
        assertEquals("d", last.getString("name"));
        assertEquals(40, last.getInteger("score"));
        assertEquals(40L, last.getLong("score"));
        assertTrue(last.getBoolean("flag"));
        assertEquals(Uri.parse("http://x/d"), last.getUri("link"));
        assertTrue(last.hasColumn("score"));
        assertFalse(last.hasColumn("missing"));
        // Only a stored 1 reads as true.
        assertFalse(new DataRow(holder, 2) { }.getBoolean("flag"));
        // The windows hold native memory, so they are closed once both holders are done with them.
        for (CursorWindow window : windows) {
            window.close();
        }
    }
}
