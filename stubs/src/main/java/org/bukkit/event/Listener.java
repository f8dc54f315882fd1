/*
 * Stand-in for the game server's API (Bukkit's Listener): a class whose @EventHandler methods hear
 * events.
 */
package org.bukkit.event;

public interface Listener {
}
