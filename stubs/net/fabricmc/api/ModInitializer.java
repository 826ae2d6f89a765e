// Stand-in for Fabric Loader's ModInitializer: the main entrypoint the loader runs first.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
