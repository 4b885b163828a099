// Stand-in for Paper's CustomModelData component: lists of floats, flags, strings and colours.
package io.papermc.paper.datacomponent.item;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Color;

public interface CustomModelData {
    List<Float> floats();

    List<Boolean> flags();

    List<String> strings();

    List<Color> colors();

    static Builder customModelData() { return new Builder(); }

    final class Builder {
        private final List<Float> floats = new ArrayList<>();
        private final List<Boolean> flags = new ArrayList<>();
        private final List<String> strings = new ArrayList<>();
        private final List<Color> colors = new ArrayList<>();

        public Builder addFloat(float value) { floats.add(value); return this; }

        public Builder addFlag(boolean value) { flags.add(value); return this; }

        public Builder addString(String value) { strings.add(value); return this; }

        public Builder addColor(Color value) { colors.add(value); return this; }

        public CustomModelData build() { return new Value(List.copyOf(floats), List.copyOf(flags), List.copyOf(strings), List.copyOf(colors)); }
    }

    record Value(List<Float> floats, List<Boolean> flags, List<String> strings, List<Color> colors) implements CustomModelData {}
}
