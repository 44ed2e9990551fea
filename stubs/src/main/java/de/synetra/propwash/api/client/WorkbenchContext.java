// Stand-in for the host mod's workbench context (de.synetra.propwash.api.client); only what this project calls.
package de.synetra.propwash.api.client;

import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportLayer;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.TuneGroup;
import de.synetra.propwash.api.part.PartKind;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** What the open drone workbench offers its extensions. */
public interface WorkbenchContext {

    /** The part in a slot of that kind (position below kind.slotCount()), if one is placed. */
    Optional<Identifier> slot(PartKind kind, int position);

    /** The bench's design while frame, stack, motors, props, video and battery are all placed. */
    Optional<DroneData> result();

    boolean creative();

    /** Free header width left for extension buttons. */
    int headerSpace();

    /** The width a text button with this label takes. */
    int buttonWidth(Component text);

    /** A text button; the short label is used when the full one does not fit the header space. */
    void addButton(Component label, Component shortLabel, Component tooltip, Runnable action);

    void addIconButton(Identifier icon, Component tooltip, Runnable action);

    /** Opens a screen (made with the workbench as its parent) in place of the workbench. */
    void openChild(Function<Screen, Screen> factory);

    /** Writes the chosen layers of the data into the bench's design. */
    CompletableFuture<ImportResult> importIntoWorkbench(DroneData data, Set<ImportLayer> layers, Set<TuneGroup> groups);

    /** The part ids (one per missing piece) that importing the data's parts would lack. */
    List<Identifier> missingParts(DroneData data);
}
