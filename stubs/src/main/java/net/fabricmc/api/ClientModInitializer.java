// Stand-in for Fabric's ClientModInitializer (net.fabricmc.api): the "client" entrypoint of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
