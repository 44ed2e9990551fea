// Stand-in for Fabric API's CommandRegistrationCallback (net.fabricmc.fabric.api.command.v2).
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Called whenever the server builds its command tree. */
@FunctionalInterface
public interface CommandRegistrationCallback {

    /**
     * Listeners run in registration order; Fabric's Event can also order them by phase.
     */
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
            Commands.CommandSelection environment);
}
