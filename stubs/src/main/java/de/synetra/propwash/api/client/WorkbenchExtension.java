// Stand-in for the host mod's workbench extension hook (de.synetra.propwash.api.client); only what this project calls.
package de.synetra.propwash.api.client;

import net.minecraft.resources.Identifier;

/** A section another mod adds to the drone workbench; init runs each time the workbench lays out. */
public interface WorkbenchExtension {

    Identifier id();

    void init(WorkbenchContext context);
}
