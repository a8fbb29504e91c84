/*
 * Rebuilds a DataHolder from a safe-parcel by reading tagged fields, in any order, until the
 * object's end offset. It then adds the lookup data that DataRow relies on: a column-name-to-index
 * bundle, each window's starting row, and the total row count.
 */
package data;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataHolderCreator implements Parcelable.Creator<DataHolder> {

    @Override
    public DataHolder createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        Bundle metadata = null;
        CursorWindow[] windows = null;
        int statusCode = 0;
        int size;

        String[] columns = null;
        int position;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which carry the field id.
            switch ((char) header) {
                case 1:
                    size = SafeParcelReader.readSize(parcel, header);

                    position = parcel.dataPosition();
                    if (size == 0) {
                        // A zero-size field leaves columns null.
                        columns = null;
                    } else {
                        columns = parcel.createStringArray();

                        // Jumping to the recorded start plus size makes reading resume at the next
                        // header, even if the array took fewer bytes.
                        parcel.setDataPosition(position + size);
                    }
                    break;
                case 2:
                    windows = SafeParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
                    break;
                case 3:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    metadata = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped by their size, so extra fields do not stop the
                    // read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if the reads did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);

        DataHolder holder = new DataHolder(versionCode, columns, windows, statusCode, metadata);

        holder.columnIndices = new Bundle();
        for (int column = 0; column < holder.columns.length; ++column) {
            // If a column name repeats, the later index overwrites the earlier one.
            holder.columnIndices.putInt(holder.columns[column], column);
        }

        holder.windowRowOffsets = new int[holder.windows.length];

        int window = 0;
        int rowCount = 0;
        while (true) {
            int windowCount = holder.windows.length;
            if (window >= windowCount) {
                break;
            }

            holder.windowRowOffsets[window] = rowCount;
            // This works out to the window's start position plus its row count. Windows starting
            // at 0 with 10 rows and at 10 with 5 rows give offsets [0, 10] and rowCount 15. If the
            // second window started at 8 instead, rowCount would be 13.
            rowCount += holder.windows[window].getNumRows() - (rowCount - holder.windows[window].getStartPosition());
            ++window;
        }

        // rowCount is the total row count that DataRow checks rows against.
        holder.rowCount = rowCount;
        return holder;
    }

    @Override
    public DataHolder[] newArray(int size) {
        return new DataHolder[size];
    }
}
