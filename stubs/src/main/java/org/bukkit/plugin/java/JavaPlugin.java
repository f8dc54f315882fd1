/*
 * Stand-in for the game server's API (Bukkit's JavaPlugin): the base of a plug-in's main class,
 * with its data folder, config.yml (defaults from the one in its jar) and enabled state.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public class JavaPlugin {

    private Server server;
    private PluginLoader loader;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private volatile boolean enabled;

    /** Called once by the PluginLoader that created this plug-in. */
    public final void init(Server server, PluginLoader loader, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.loader = loader;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginLoader getPluginLoader() {
        return loader;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginManager().getCommand(name);
    }

    /**
     * A null name is not checked here, while Bukkit rejects it with IllegalArgumentException.
     */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            // The failure goes to the console sender here, while Bukkit writes it to the plug-in's
            // logger.
            server.getConsoleSender().sendMessage("Could not save config.yml of " + description.getName() + ": " + e);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Disabling cancels the plug-in's tasks and listeners. */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        String name = description.getName() + " v" + description.getVersion();
        if (enabled) {
            server.getConsoleSender().sendMessage("[" + description.getName() + "] Enabling " + name);
            onEnable();
        } else {
            server.getConsoleSender().sendMessage("[" + description.getName() + "] Disabling " + name);
            // Tasks and listeners are dropped before onDisable runs here, while in Bukkit the
            // plug-in loader calls onDisable first and cancels them afterwards.
            server.getScheduler().cancelTasks(this);
            server.getPluginManager().unregisterEvents(this);
            onDisable();
        }
    }
}
