package de.synetra.justmoreparts.core;

import de.synetra.justmoreparts.frame.FrameLoot;
import de.synetra.justmoreparts.motor.MotorLoot;
import de.synetra.justmoreparts.power.PowerLoot;
import de.synetra.justmoreparts.prop.PropLoot;
import de.synetra.propwash.api.PropwashApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Die eine Liste der Loot-Zuordnungen, die JMP an Vanilla-Taschen anhängt.
 *
 * <p>{@link #register()} registriert sie; {@link #injections()} liefert dieselbe Liste
 * zum Prüfen.
 */
public final class JmpLoot {

    private JmpLoot() {}

    /** Ein Vanilla-Ziel, in das eine JMP-Tabelle gemischt wird. */
    public record Injection(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {}

    /**
     * Die Zuordnungen aller Module, in fester Folge.
     */
    public static List<Injection> injections() {
        // The module order (motor, prop, power, frame) fixes the order of the list and of
        // registration. Each module record is converted to this class's Injection.
        List<Injection> out = new ArrayList<>();
        MotorLoot.injections().forEach(i -> out.add(new Injection(i.target(), i.table())));
        PropLoot.injections().forEach(i -> out.add(new Injection(i.target(), i.table())));
        PowerLoot.injections().forEach(i -> out.add(new Injection(i.target(), i.table())));
        FrameLoot.injections().forEach(i -> out.add(new Injection(i.target(), i.table())));
        // The list is rebuilt on every call, and the copy is unmodifiable.
        return List.copyOf(out);
    }

    /**
     * Registriert alle Zuordnungen und meldet deren Zahl.
     */
    public static int register() {
        List<Injection> all = injections();
        for (Injection injection : all) {
            PropwashApi.loot().inject(injection.target(), injection.table());
        }
        return all.size();
    }

    /** Welche JMP-Tabellen eine Vanilla-Tasche mischt; leer, wenn keine. */
    public static List<ResourceKey<LootTable>> tablesFor(ResourceKey<LootTable> target) {
        // Scans the full list on every call. A target served by several modules yields several
        // tables, in module order. The result is a mutable list, empty if nothing matches.
        List<ResourceKey<LootTable>> tables = new ArrayList<>(4);
        for (Injection injection : injections()) {
            if (injection.target().equals(target)) {
                tables.add(injection.table());
            }
        }
        return tables;
    }
}
