// Stand-in for the Paper API (not the real one): hands events to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // This stub finds only public methods, whereas Bukkit also registers the listener class's
        // own non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public void callEvent(Object event) throws IllegalAccessException, InvocationTargetException {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                handler.getValue().invoke(handler.getKey(), event);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
    }
}
