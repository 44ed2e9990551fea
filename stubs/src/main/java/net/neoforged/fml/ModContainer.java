// Stand-in for NeoForge's ModContainer (net.neoforged.fml): one loaded mod, its file and its mod bus.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModContainer {

    private final String modId;
    private final IModFileInfo file;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(String modId, IModFileInfo file) {
        this.modId = modId;
        this.file = file;
    }

    public String getModId() {
        return modId;
    }

    public IModFileInfo getModFile() {
        return file;
    }

    /** The mod bus (a real event bus) given to the mod's entry classes. */
    public IEventBus getEventBus() {
        return eventBus;
    }
}
