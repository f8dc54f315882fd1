/*
 * Stand-in for the game server's API (Bukkit's EventPriority): handlers are called in this order.
 */
package org.bukkit.event;

public enum EventPriority {
    NORMAL, MONITOR
}
