// Stand-in for Bukkit's PluginManager: the plug-ins, their commands, and event dispatch by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler info;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.info = method.getAnnotation(EventHandler.class);
        }
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Host: registers a plug-in's commands and enables it. */
    @SuppressWarnings("unchecked")
    public void enable(JavaPlugin plugin) {
        plugins.add(plugin);
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Map<String, Object> body = entry.getValue();
            List<String> aliases = new ArrayList<>();
            Object declared = body.get("aliases");
            if (declared instanceof List) {
                for (Object alias : (List<Object>) declared) {
                    aliases.add(String.valueOf(alias));
                }
            } else if (declared != null) {
                aliases.add(String.valueOf(declared));
            }
            Command command = new Command(entry.getKey(), aliases, (String) body.get("usage"),
                (String) body.get("permission"), (String) body.get("description"), plugin);
            commands.putIfAbsent(entry.getKey().toLowerCase(), command);
            for (String alias : aliases) {
                commands.putIfAbsent(alias.toLowerCase(), command);
            }
        }
        plugin.setEnabled(true);
    }

    /** Host: the command registered under a name or alias. */
    public Command getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(h -> h.plugin == plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public void disablePlugins() {
        for (Plugin plugin : new ArrayList<>(plugins)) {
            disablePlugin(plugin);
        }
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only the listener class's own declared methods are scanned, and a disabled plug-in is
        // not refused; Bukkit also takes inherited public handlers and throws
        // IllegalPluginAccessException for a plug-in that is not enabled.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /**
     * Runs each handler for the event's class or a superclass, LOWEST to MONITOR; as in Bukkit,
     * a PlayerTeleportEvent has its own handlers and skips those for PlayerMoveEvent.
     */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            Class<?> type = handler.method.getParameterTypes()[0];
            if (type.isInstance(event) && !(type == PlayerMoveEvent.class
                    && event instanceof PlayerTeleportEvent)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparingInt(h -> h.info.priority().ordinal()));
        for (Handler handler : matching) {
            if (handler.info.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                // Errors go to standard error; Bukkit logs them at SEVERE through the server
                // logger, naming the plug-in's full name and version.
                System.err.println("Could not pass event " + event.getEventName() + " to "
                    + handler.plugin.getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
