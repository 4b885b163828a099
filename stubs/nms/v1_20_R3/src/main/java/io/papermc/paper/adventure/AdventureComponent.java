// Stand-in for Paper's AdventureComponent: a server chat component that holds an Adventure component.
package io.papermc.paper.adventure;

import java.util.List;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.contents.LiteralContents;

public final class AdventureComponent implements IChatBaseComponent {
    private final net.kyori.adventure.text.Component adventure;

    public AdventureComponent(net.kyori.adventure.text.Component adventure) { this.adventure = adventure; }

    public net.kyori.adventure.text.Component adventure$component() { return adventure; }

    /**
     * Unlike Paper's, which converts the Adventure component, this stub reports only plain text,
     * with no style and no children.
     */
    @Override public ComponentContents b() { return new LiteralContents(PaperAdventure.plain(this)); }

    @Override public ChatModifier a() { return ChatModifier.a; }

    @Override public List<IChatBaseComponent> c() { return List.of(); }

    @Override public String toString() { return PaperAdventure.plain(this); }
}
