/*
 * Holds one shared client hook whose listeners take the Minecraft client, named for the end of a
 * client tick.
 */
package de.synetra.justmoreparts.core.client;

import de.synetra.justmoreparts.core.Hook;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Client-Lebenszyklus-Hooks von JMP.
 */
public final class JmpClientEvents {
    public static final Hook<Consumer<Minecraft>> TICK_END = new Hook<>();

    private JmpClientEvents() {}
}
