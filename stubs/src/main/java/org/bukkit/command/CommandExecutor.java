/*
 * Stand-in for the game server's API (Bukkit's CommandExecutor): what runs a plug-in's command.
 */
package org.bukkit.command;

public interface CommandExecutor {

    /** False shows the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
