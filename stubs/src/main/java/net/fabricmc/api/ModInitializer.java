// Stand-in for Fabric's ModInitializer (net.fabricmc.api): the "main" entrypoint of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
