// Stand-in for the server's ChatModifier (Mojang: Style): a component's style, held as Adventure's.
package net.minecraft.network.chat;

import net.kyori.adventure.text.format.Style;

public record ChatModifier(Style adventure) {
    public static final ChatModifier a = new ChatModifier(Style.empty());

    /** Whether the style sets nothing. */
    public boolean g() { return adventure.isEmpty(); }
}
