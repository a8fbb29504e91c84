// Stand-in for Play services' Scope (com.google.android.gms.common.api), which no registry serves: an
// OAuth scope, equal to another scope with the same URI.
package com.google.android.gms.common.api;

public final class Scope
{
    private final String uri;

    public Scope(String scopeUri)
    {
        // Nothing is checked here; the real Scope rejects a null or empty URI at once.
        uri = scopeUri;
    }

    public String getScopeUri()
    {
        return uri;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Scope && uri.equals(((Scope) other).uri);
    }

    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }

    @Override
    public String toString()
    {
        return uri;
    }
}
