package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API: an event reaches each @EventHandler method whose parameter fits. */
public final class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener l, JavaPlugin plugin) { listeners.add(l); }

    /** Host part. */
    public void callEvent(Object event) {
        for (Listener l : List.copyOf(listeners))
            for (Method m : l.getClass().getMethods()) {
                if (!m.isAnnotationPresent(EventHandler.class) || m.getParameterCount() != 1
                        || !m.getParameterTypes()[0].isInstance(event)) continue;
                // A handler's exception reaches the caller here, whereas Bukkit logs it and goes
                // on.
                try { m.invoke(l, event); }
                catch (IllegalAccessException e) { throw new IllegalStateException(e); }
                catch (InvocationTargetException e) { throw new RuntimeException(e.getCause()); }
            }
    }
}
