// Stand-in for the server's chat Style; it holds the Adventure style it stands for.
package net.minecraft.network.chat;

public record Style(net.kyori.adventure.text.format.Style adventure) {
    public static final Style EMPTY = new Style(net.kyori.adventure.text.format.Style.empty());

    public boolean isEmpty() { return adventure.isEmpty(); }

    public Style withItalic(Boolean italic) { return new Style(adventure.decoration(net.kyori.adventure.text.format.TextDecoration.ITALIC, net.kyori.adventure.text.format.TextDecoration.State.byBoolean(italic))); }
}
