// Stand-in for Minecraft's RegistryEntry (class_6880): a registry entry and its key.
package net.minecraft;

import java.util.Optional;

public class class_6880<T> {
    private final class_5321<T> key;

    public class_6880(class_5321<T> key) {
        this.key = key;
    }

    /** getKey */
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }
}
