package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.shadows.ShadowLegacyCursorWindow;

@RunWith(RobolectricTestRunner.class)
@SQLiteMode(SQLiteMode.Mode.LEGACY)
@Config(shadows = DataHolderCreatorTest.ParcelledCursorWindow.class)
public class DataHolderCreatorTest {

    /**
     * Robolectric's cursor windows cannot be written to a Parcel, so this test shadow writes and reads
     * their name, size and null, integer and string cells.
     */
    @Implements(value = CursorWindow.class, isInAndroidSdk = false)
    public static class ParcelledCursorWindow extends ShadowLegacyCursorWindow {
        private static final Map<Long, Integer> COLUMNS = new HashMap<>();

        @Implementation
        protected static boolean nativeSetNumColumns(long window, int columns) {
            COLUMNS.put(window, columns);
            return ShadowLegacyCursorWindow.nativeSetNumColumns(window, columns);
        }

        @Implementation
        protected static void nativeWriteToParcel(long window, Parcel parcel) {
            int rows = nativeGetNumRows(window);
            int columns = COLUMNS.get(window);
            parcel.writeString(nativeGetName(window));
            parcel.writeInt(rows);
            parcel.writeInt(columns);
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    int type = nativeGetType(window, row, column);
                    parcel.writeInt(type);
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        parcel.writeLong(nativeGetLong(window, row, column));
                    } else if (type == Cursor.FIELD_TYPE_STRING) {
                        parcel.writeString(nativeGetString(window, row, column));
                    }
                }
            }
        }

        @Implementation
        protected static long nativeCreateFromParcel(Parcel parcel) {
            long window = nativeCreate(parcel.readString(), 0);
            int rows = parcel.readInt();
            int columns = parcel.readInt();
            nativeSetNumColumns(window, columns);
            for (int row = 0; row < rows; row++) {
                nativeAllocRow(window);
                for (int column = 0; column < columns; column++) {
                    int type = parcel.readInt();
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        nativePutLong(window, parcel.readLong(), row, column);
                    } else if (type == Cursor.FIELD_TYPE_STRING) {
                        nativePutString(window, parcel.readString(), row, column);
                    } else {
                        nativePutNull(window, row, column);
                    }
                }
            }
            return window;
        }
    }

    /** Writes a field header with the size to follow, and answers where its payload starts. */
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Puts the payload size, written since begin, into the field header. */
    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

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
        int object = begin(parcel, 0x4F45);
        int field = begin(parcel, 1);
        parcel.writeStringArray(new String[] {"name", "score", "flag", "link"});
        end(parcel, field);
        field = begin(parcel, 2);
        CursorWindow[] windows = {
                window(0, new Object[][] {{"a", 1L, 1L, "http://x/a"}, {"b", 2L, 0L, null}}),
                window(2, new Object[][] {{"c", 3L, 2L, "http://x/c"}, {"d", 40L, 1L, "http://x/d"}})};
        parcel.writeTypedArray(windows, 0);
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
        field = begin(parcel, 1000);
        parcel.writeInt(1);
        end(parcel, field);
        end(parcel, object);
        parcel.setDataPosition(0);

        DataHolder holder = new DataHolderCreator().createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, holder.versionCode);
        assertEquals(7, holder.statusCode);
        assertEquals("page2", holder.metadata.getString("next"));
        assertEquals(4, holder.k);
        assertEquals(2, holder.j[1]);

        DataRow second = new DataRow(holder, 1) { };
        assertEquals(0, second.windowIndex);
        assertEquals("b", second.getString2("name"));
        assertTrue(second.isNull2("link"));
        assertNull(second.getUri("link"));
        assertFalse(second.getBoolean("flag"));

        DataRow last = new DataRow(holder, 3) { };
        assertEquals(1, last.windowIndex);
        assertEquals("d", last.getString2("name"));
        assertEquals(40, last.getInt2("score"));
        assertEquals(40L, last.getLong2("score"));
        assertTrue(last.getBoolean("flag"));
        assertEquals(Uri.parse("http://x/d"), last.getUri("link"));
        assertTrue(last.hasColumn("score"));
        assertFalse(last.hasColumn("missing"));
        // Only a stored 1 reads as true.
        assertFalse(new DataRow(holder, 2) { }.getBoolean("flag"));
        for (CursorWindow window : windows) {
            window.close();
        }
        for (CursorWindow window : holder.g) {
            window.close();
        }
    }
}
