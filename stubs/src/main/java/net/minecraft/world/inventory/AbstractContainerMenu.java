// Stand-in for the game's AbstractContainerMenu (net.minecraft.world.inventory); only what this project calls.
package net.minecraft.world.inventory;

/** The open menu of a player; here it only counts the syncs to the client. */
public class AbstractContainerMenu {
    private int broadcasts;

    /** Sends changed slots to the client; the stand-in counts the calls. */
    public void broadcastChanges() {
        broadcasts++;
    }

    /** How often {@link #broadcastChanges()} ran (stand-in helper). */
    public int broadcasts() {
        return broadcasts;
    }
}
