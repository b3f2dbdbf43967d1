package org.bukkit;

import java.util.Arrays;

/** Stand-in for the Bukkit API: a firework's burst, its colours and its fade. */
public final class FireworkEffect {
    public enum Type { BURST }

    private final Type type;
    private final Color[] colors;
    private final Color fade;

    private FireworkEffect(Type type, Color[] colors, Color fade) { this.type = type; this.colors = colors; this.fade = fade; }

    public static Builder builder() { return new Builder(); }

    @Override public String toString() { return type + " " + Arrays.toString(colors) + " fading to " + fade; }

    public static final class Builder {
        private Type type;
        private Color[] colors = {};
        private Color fade;

        public Builder with(Type t) { type = t; return this; }
        /**
         * Each call replaces the earlier colours here, whereas Bukkit's builder adds them to the
         * list.
         */
        public Builder withColor(Color... c) { colors = c; return this; }
        public Builder withFade(Color c) { fade = c; return this; }
        public FireworkEffect build() { return new FireworkEffect(type, colors, fade); }
    }
}
