// Stand-in for Play services' GoogleAuthException, which no registry serves.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
    public GoogleAuthException(String message)
    {
        super(message);
    }
}
