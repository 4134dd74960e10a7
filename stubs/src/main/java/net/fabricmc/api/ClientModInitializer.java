// Stand-in for Fabric Loader's client entrypoint: the host calls onInitializeClient once, after the main entrypoints.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
