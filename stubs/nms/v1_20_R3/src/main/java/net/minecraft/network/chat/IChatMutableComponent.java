// Stand-in for the server's IChatMutableComponent (Mojang: MutableComponent): a component whose style and children can be set.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class IChatMutableComponent implements IChatBaseComponent {
    private final ComponentContents contents;
    private ChatModifier style = ChatModifier.a;
    private final List<IChatBaseComponent> siblings = new ArrayList<>();

    private IChatMutableComponent(ComponentContents contents) { this.contents = contents; }

    public static IChatMutableComponent a(ComponentContents contents) { return new IChatMutableComponent(contents); }

    /** Sets the style. */
    public IChatMutableComponent b(ChatModifier style) {
        this.style = style;
        return this;
    }

    /** Appends a child. */
    public IChatMutableComponent b(IChatBaseComponent child) {
        siblings.add(child);
        return this;
    }

    @Override public ComponentContents b() { return contents; }

    @Override public ChatModifier a() { return style; }

    @Override public List<IChatBaseComponent> c() { return siblings; }

    /**
     * Vanilla's toString lists contents, style and siblings; this stub prints only the plain text.
     */
    @Override public String toString() { return io.papermc.paper.adventure.PaperAdventure.plain(this); }
}
