package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportLayer;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.build.ImportTarget;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Die Server-Seite des Teilens: die Drohne in der Hand lesen, neue Drohnen
 * erzeugen und Inhalte in die gehaltene Drohne übernehmen.
 */
public final class ShareServer {

    private ShareServer() {
    }

    /** Der Baustand der Drohne in der Hand — ohne sie kein Code. */
    public static Optional<DroneData> held(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // Non-drone items give empty without being read.
        return PropwashApi.builds().isDrone(stack) ? PropwashApi.builds().read(stack) : Optional.empty();
    }

    /** Eine frische Drohne mit diesem Inhalt. */
    public static ItemStack createDrone(ShareContent content) {
        // The OSD is not part of DroneData, so it does not reach the new drone.
        return PropwashApi.builds().createDrone(content.toDroneData());
    }

    /**
     * Gibt den Stapel ins Inventar; was nicht hineinpasst, wird beim Spieler
     * fallen gelassen und kann sofort aufgehoben werden.
     */
    public static void give(ServerPlayer player, ItemStack stack) {
        // The copy keeps the caller's stack unchanged while the inventory consumes rest.
        ItemStack rest = stack.copy();
        boolean added = player.getInventory().add(rest);
        // This covers both a refused add and a partial add that leaves a remainder.
        if (!added || !rest.isEmpty()) {
            ItemEntity drop = player.createItemStackToDrop(rest, false, false);
            if (drop != null) {
                // The drop can be picked up at once and is marked for this player.
                drop.setNoPickUpDelay();
                drop.setTarget(player.getUUID());
                player.level().addFreshEntity(drop);
            }
        }
        // This syncs the changed inventory to the client.
        player.containerMenu.broadcastChanges();
    }

    /**
     * Welche Ebenen von {@code content} in die gehaltene Drohne übernommen
     * werden: nur Lackierung und Tuning.
     */
    public static EnumSet<ImportLayer> heldLayers(ShareContent content) {
        // Build list, OSD and name never reach the held drone.
        EnumSet<ImportLayer> layers = EnumSet.noneOf(ImportLayer.class);
        if (content.paint().isPresent()) layers.add(ImportLayer.PAINT);
        if (content.tune().isPresent()) layers.add(ImportLayer.TUNE);
        return layers;
    }

    /**
     * Den Inhalt in die Drohne in der Hand übernehmen; ohne übernehmbare
     * Ebenen bleibt sie unverändert.
     */
    public static ImportResult applyToHeld(ServerPlayer player, ShareContent content) {
        EnumSet<ImportLayer> layers = heldLayers(content);
        // Without paint or tune, the API is not called at all.
        if (layers.isEmpty()) return ImportResult.of(ImportStatus.UNCHANGED);
        // Tuning is limited to the same shared groups as in ShareContent.
        return PropwashApi.builds().applyImport(player, new ImportRequest(
            content.toDroneData(), layers, ShareTables.TUNE_GROUPS, ImportTarget.HELD_DRONE));
    }
}
