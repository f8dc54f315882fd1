/*
 * Stand-in for the game server's API (Bukkit's Player): an online player of the host. What the
 * player gets (chat, titles, action bar, sounds) is printed and kept by the Server.
 */
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {

    private final Server server;
    private final String name;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return server.isOperator(name);
    }

    /** Operators hold every permission; others those that a plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) {
        return isOp() || server.getPluginManager().isGrantedByDefault(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.show(name, "chat: " + ChatColor.stripColor(message));
    }

    /** Every player stands at the world's spawn. */
    public Location getLocation() {
        return new Location(server.getWorld(), 0, 64, 0);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.show(name, "sound: " + sound);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.show(name, "title: " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle)
                + " (" + fadeIn + "+" + stay + "+" + fadeOut + " ticks)");
    }

    public void sendActionBar(String message) {
        server.show(name, "action bar: " + ChatColor.stripColor(message));
    }
}
