// Stand-in for Paper's AdventureComponent: a server chat component that holds an Adventure component.
package io.papermc.paper.adventure;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;

public final class AdventureComponent implements Component {
    private final net.kyori.adventure.text.Component adventure;

    public AdventureComponent(net.kyori.adventure.text.Component adventure) { this.adventure = adventure; }

    public net.kyori.adventure.text.Component adventure$component() { return adventure; }

    /**
     * Plain text, empty style, no siblings; Paper converts the full component, keeping style and
     * children.
     */
    @Override public ComponentContents getContents() { return new PlainTextContents(PaperAdventure.plain(this)); }

    @Override public Style getStyle() { return Style.EMPTY; }

    @Override public List<Component> getSiblings() { return List.of(); }

    @Override public String toString() { return PaperAdventure.plain(this); }
}
