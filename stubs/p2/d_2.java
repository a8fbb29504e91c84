// Stand-in for Play Games' Player (p2.d_2), which no registry serves.
package p2;

public final class d_2
{
    private final String playerId;

    public d_2(String id)
    {
        playerId = id;
    }

    /** getPlayerId. */
    public String g()
    {
        return playerId;
    }
}
