// Stand-in for Fabric API's Event: a list of registered callbacks that the host calls in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    public final List<T> handlers = new ArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }
}
