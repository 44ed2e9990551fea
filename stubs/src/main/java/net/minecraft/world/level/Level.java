// Stand-in for the game's Level (net.minecraft.world.level): keeps the entities added to it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** A world; here just the list of spawned entities. */
public class Level {
    private final List<Entity> entities = new ArrayList<>();

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The entities added so far (stand-in helper). */
    public List<Entity> entities() {
        return Collections.unmodifiableList(entities);
    }
}
