/*
 * Stand-in for the game server's API (Bukkit's OfflinePlayer): a player who may not be online.
 */
package org.bukkit;

public interface OfflinePlayer {

    String getName();
}
