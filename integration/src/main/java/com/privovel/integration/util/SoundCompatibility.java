package com.privovel.integration.util;

import org.bukkit.Sound;

/**
 * Each sound with the names it has had across game versions, oldest first.
 */
public enum SoundCompatibility {

    NOTE_PLING("NOTE_PLING", "BLOCK_NOTE_PLING", "BLOCK_NOTE_BLOCK_PLING");

    private final String[] names;

    SoundCompatibility(String... names) {
        this.names = names;
    }

    // the first name that the running server knows
    public Sound bukkitSound() {
        for (String name : names) {
            try {
                return Sound.valueOf(name);
            } catch (IllegalArgumentException ignore) {
                // not a sound of this game version
            }
        }
        throw new IllegalArgumentException("This server knows no sound of " + name());
    }
}
