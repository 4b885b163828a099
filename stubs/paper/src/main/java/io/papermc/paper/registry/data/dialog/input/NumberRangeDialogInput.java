// Stand-in for Paper's NumberRangeDialogInput: a slider from start to end, with an optional step.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record NumberRangeDialogInput(String key, Component label, float start, float end, Float step) implements DialogInput {
    public static final class Builder {
        private final String key;
        private final Component label;
        private final float start;
        private final float end;
        private Float step;

        Builder(String key, Component label, float start, float end) { this.key = key; this.label = label; this.start = start; this.end = end; }

        public Builder step(Float step) { this.step = step; return this; }

        public NumberRangeDialogInput build() { return new NumberRangeDialogInput(key, label, start, end, step); }
    }
}
