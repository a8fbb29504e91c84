// Stand-in for Play services' GooglePlayServicesAvailabilityException, which no registry serves.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int statusCode, String message, Intent resolution)
    {
        super(message, resolution);
        connectionStatusCode = statusCode;
    }

    public int getConnectionStatusCode()
    {
        return connectionStatusCode;
    }
}
