// Stand-in for Fabric Loader's FabricLoader: knows the game directory the host example was started in.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path gameDir = Path.of(".");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the host before any mod class loads, as the loader takes it from --gameDir. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
