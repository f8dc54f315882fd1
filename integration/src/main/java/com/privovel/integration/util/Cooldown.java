package com.privovel.integration.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;

/**
 * Remembers until when each sender, or each global key, has to wait.
 */
public class Cooldown {

    private final long millis;
    private final Map<String, Long> ends = new ConcurrentHashMap<>();

    public Cooldown(int seconds) {
        this.millis = seconds * 1000L;
    }

    /**
     * global: the cooldown is kept under keys that every player shares, not under senders.
     */
    public Cooldown(int seconds, boolean global) {
        this(seconds);
    }

    public boolean isCooldown(CommandSender sender) {
        return isCooldown(sender.getName(), false);
    }

    public void setCooldown(CommandSender sender) {
        setCooldown(sender.getName(), false);
    }

    // whole seconds left, rounded up so that it is never 0 while still cooling
    public long getTimeLeft(CommandSender sender) {
        return Math.max(0, (millisLeft(sender.getName()) + 999) / 1000);
    }

    // a global key is kept apart from the senders' names
    public boolean isCooldown(String key, boolean global) {
        return millisLeft(global ? "global:" + key : key) > 0;
    }

    public void setCooldown(String key, boolean global) {
        ends.put(global ? "global:" + key : key, System.currentTimeMillis() + millis);
    }

    private long millisLeft(String key) {
        return ends.getOrDefault(key, 0L) - System.currentTimeMillis();
    }
}
