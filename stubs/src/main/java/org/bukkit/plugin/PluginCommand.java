/*
 * Stand-in for the game server's API (Bukkit's PluginCommand): a command that a plug-in's
 * plugin.yml registers, run by the executor that the plug-in sets.
 */
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, JavaPlugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** A disabled plug-in's command refuses to run; an executor's false shows the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin "
                    + plugin.getDescription().getName() + " - plugin is disabled.");
            return false;
        }
        if (executor != null && executor.onCommand(sender, this, label, args)) {
            return true;
        }
        if (getUsage() != null) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return false;
    }
}
