/*
 * Holds three shared server hooks, each keyed to a MinecraftServer consumer, for the start,
 * end-of-tick and stop points of the server lifecycle.
 */
package de.synetra.justmoreparts.core;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Server-Lebenszyklus-Hooks von JMP.
 */
public final class JmpEvents {
    public static final Hook<Consumer<MinecraftServer>> SERVER_STARTED = new Hook<>();
    public static final Hook<Consumer<MinecraftServer>> SERVER_TICK_END = new Hook<>();
    public static final Hook<Consumer<MinecraftServer>> SERVER_STOPPED = new Hook<>();

    private JmpEvents() {}
}
