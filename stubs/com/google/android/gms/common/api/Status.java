// Stand-in for Play services' Status (com.google.android.gms.common.api), which no registry serves: a
// result code (0 success, 4 sign-in required, 8 internal error) and message.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable
{
    public static final Status RESULT_SUCCESS = new Status(0, null);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8, null);

    private final int statusCode;
    private final String statusMessage;

    public Status(int code, String message)
    {
        statusCode = code;
        statusMessage = message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public boolean isSuccess()
    {
        return statusCode <= 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>()
    {
        @Override
        public Status createFromParcel(Parcel source)
        {
            return new Status(source.readInt(), source.readString());
        }

        @Override
        public Status[] newArray(int size)
        {
            return new Status[size];
        }
    };
}
