// Stand-in for Paper's MapItemColor component: the colour of a map item.
package io.papermc.paper.datacomponent.item;

import org.bukkit.Color;

public interface MapItemColor {
    Color color();

    static Builder mapItemColor() { return new Builder(); }

    final class Builder {
        private Color color = Color.fromRGB(0x46402E);

        public Builder color(Color color) {
            this.color = color;
            return this;
        }

        public MapItemColor build() {
            Color built = color;
            return () -> built;
        }
    }
}
