// Stand-in for Play Games' Player (com.google.android.gms.games), which no registry serves.
package com.google.android.gms.games;

public final class Player
{
    private final String playerId;

    public Player(String id)
    {
        playerId = id;
    }

    public String getPlayerId()
    {
        return playerId;
    }
}
