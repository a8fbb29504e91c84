// Stand-in for Play Games' PlayersClient (com.google.android.gms.games), which no registry serves.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApi;

public class PlayersClient extends GoogleApi<Games.GamesOptions>
{
    public PlayersClient(Activity activity, Games.GamesOptions options)
    {
        super(activity, options);
    }
}
