/*
 * Stand-in for the game server's API (Bukkit's World): the one world of the host, where fireworks
 * are spawned.
 */
package org.bukkit;

import org.bukkit.entity.Firework;

public class World {

    /** Only fireworks are spawned here. */
    public <T> T spawn(Location location, Class<T> type) {
        return type.cast(new Firework(location));
    }
}
