// Stand-in for Play services' SafeParcelReader, which Maven Central does not serve. It reads the
// field format the callers walk: an object header (id 0x4F45 and a byte size), then per field an int whose low
// 16 bits are the field id and whose high 16 bits are the byte size (0xFFFF: the size follows as an int).
package com.google.android.gms.common.internal.safeparcel;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelReader
{
    private static final int OBJECT_HEADER = 0x4F45;

    private SafeParcelReader()
    {
    }

    /** Reads the object header and answers the parcel position where the object ends. */
    public static int validateObjectHeader(Parcel parcel)
    {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER)
        {
            // This and every other failure in this reader throws BadParcelableException, where
            // Play services throws its own SafeParcelReader.ParseException, so code catching that
            // type misses these.
            throw new BadParcelableException("No object header: field id " + (header & 0xFFFF));
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize())
        {
            throw new BadParcelableException("Object size " + size + " runs past the parcel end");
        }
        return end;
    }

    /** Answers the byte size of the field whose header was just read. */
    public static int readSize(Parcel parcel, int header)
    {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >>> 16) : parcel.readInt();
    }

    /** Reads a typed array field; an empty field is null. */
    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator)
    {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0)
        {
            return null;
        }
        T[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(position + size);
        return array;
    }

    /** Reads an int field, which must be exactly four bytes. */
    public static int readInt(Parcel parcel, int header)
    {
        int size = readSize(parcel, header);
        if (size != 4)
        {
            throw new BadParcelableException("An int field has size " + size);
        }
        return parcel.readInt();
    }

    /** Reads a Bundle field; an empty field is null. */
    public static Bundle createBundle(Parcel parcel, int header)
    {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0)
        {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(position + size);
        return bundle;
    }

    /** Skips a field this reader does not know. */
    public static void skipUnknownField(Parcel parcel, int header)
    {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Checks that reading stopped exactly at the object's end. */
    public static void ensureAtEnd(Parcel parcel, int end)
    {
        if (parcel.dataPosition() != end)
        {
            throw new BadParcelableException("Reading stopped at " + parcel.dataPosition() + ", the object ends at " + end);
        }
    }
}
