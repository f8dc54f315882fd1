/*
 * Stand-in for the game server's API (Bukkit's FireworkEffect): a firework's burst, made with its
 * builder.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a firework burst but keeps only a text description of it for toString; unlike Bukkit's
 * builder, build() accepts an empty colour list, and Type holds only BALL.
 */
public final class FireworkEffect {

    public enum Type {
        BALL
    }

    private final String description;

    private FireworkEffect(Builder builder) {
        description = builder.type + " " + builder.colors + " fading to " + builder.fades
                + (builder.flicker ? ", flickering" : "") + (builder.trail ? ", with a trail" : "");
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class Builder {

        private boolean flicker;
        private boolean trail;
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fades.add(color);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(this);
        }
    }
}
