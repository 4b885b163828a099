// Stand-in for Paper's PaperAdventure: converts between Adventure and server chat components.
package io.papermc.paper.adventure;

import java.util.Arrays;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class PaperAdventure {
    private PaperAdventure() {}

    public static IChatBaseComponent asVanilla(net.kyori.adventure.text.Component component) { return component == null ? null : new AdventureComponent(component); }

    public static net.kyori.adventure.text.Component asAdventure(IChatBaseComponent component) {
        if (component == null) return net.kyori.adventure.text.Component.empty();
        if (component instanceof AdventureComponent adventure) return adventure.adventure$component();
        // Paper converts every kind of contents; this stub keeps only literal and translatable
        // ones, so any other kind becomes empty text that still carries its style and children.
        net.kyori.adventure.text.Component result = net.kyori.adventure.text.Component.empty();
        if (component.b() instanceof LiteralContents text) result = net.kyori.adventure.text.Component.text(text.b());
        else if (component.b() instanceof TranslatableContents translatable) result = net.kyori.adventure.text.Component.translatable(translatable.b(), translatable.c(),
            Arrays.stream(translatable.d()).map(arg -> arg instanceof IChatBaseComponent c ? asAdventure(c) : net.kyori.adventure.text.Component.text(String.valueOf(arg))).toList());
        return result.style(asAdventure(component.a())).children(component.c().stream().map(PaperAdventure::asAdventure).toList());
    }

    public static net.kyori.adventure.text.format.Style asAdventure(ChatModifier style) { return style.adventure(); }

    /** The plain text of a server component, as the host prints it. */
    public static String plain(IChatBaseComponent component) { return PlainTextComponentSerializer.plainText().serialize(asAdventure(component)); }
}
