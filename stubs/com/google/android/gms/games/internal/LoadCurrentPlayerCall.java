// Stand-in for Play Games' "load current player" remote call, which no registry serves: the signed-in
// local account plays as the local player; with no account the call fails.
package com.google.android.gms.games.internal;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.TaskCompletionSource;

public class LoadCurrentPlayerCall
{
    public void accept(GoogleApi<?> client, TaskCompletionSource<Object> source)
    {
        final Object options = client.getApiOptions();
        if (options instanceof Games.GamesOptions && ((Games.GamesOptions) options).getGoogleSignInAccount() != null)
        {
            source.setResult(new Player("LocalPlayer"));
        }
        else
        {
            source.setException(new Exception("No signed-in account for the games client"));
        }
    }
}
