/*
 * Stand-in for the game server's API (Bukkit's Sound): the sounds of a current game version that
 * the plug-in plays.
 */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING
}
