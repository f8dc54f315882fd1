/*
 * Stand-in for the game server's API (Bukkit's Color): the named firework colours.
 */
package org.bukkit;

public enum Color {
    WHITE, SILVER, GRAY, BLACK, RED, MAROON, YELLOW, OLIVE, LIME, GREEN, AQUA, TEAL, BLUE, NAVY, FUCHSIA,
    PURPLE, ORANGE
}
