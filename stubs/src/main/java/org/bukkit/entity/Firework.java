/*
 * Stand-in for the game server's API (Bukkit's Firework): a firework entity; when it detonates,
 * every online player sees its bursts.
 */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework {

    private final Location location;
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) {
        this.location = location;
    }

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
    }

    public void detonate() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            Bukkit.getServer().show(player.getName(), "firework at " + location + ": " + meta.getEffects());
        }
    }
}
