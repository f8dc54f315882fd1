/*
 * Stand-in for the game server's API (Bukkit's PluginManager): the loaded plug-ins, their commands
 * and permission defaults, and the event handlers of their listeners.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler settings) {
    }

    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Adds a loaded plug-in with the commands of its plugin.yml. */
    public void addPlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.getDescription().getCommands().forEach((name, settings) -> commands.put(name,
                new PluginCommand(name, settings == null ? null : (String) settings.get("usage"), plugin)));
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** True where a plug-in's plugin.yml gives the node to everybody. */
    public boolean isGrantedByDefault(String permission) {
        // Only a default of boolean true grants the node here; Bukkit also honours the op and not
        // op defaults, which this stub ignores.
        return plugins.stream().map(plugin -> plugin.getDescription().getPermissions().get(permission))
                .anyMatch(settings -> settings != null && Boolean.TRUE.equals(settings.get("default")));
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Registers handlers even for a plug-in that is not enabled, where Bukkit throws
        // IllegalPluginAccessException.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        }
    }

    public void unregisterEvents(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Hands the event to each enabled plug-in's handlers that take it, in priority order. */
    public void callEvent(Object event) {
        handlers.stream().sorted(Comparator.comparing(handler -> handler.settings().priority()))
                .filter(handler -> handler.plugin().isEnabled()
                        && handler.method().getParameterTypes()[0].isInstance(event))
                .forEach(handler -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (ReflectiveOperationException e) {
                        System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
                                + handler.plugin().getDescription().getName());
                        e.printStackTrace();
                    }
                });
    }
}
