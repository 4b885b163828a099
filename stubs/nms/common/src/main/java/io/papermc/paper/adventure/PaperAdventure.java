// Stand-in for Paper's PaperAdventure: converts between Adventure and server chat components.
package io.papermc.paper.adventure;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import net.kyori.adventure.text.event.DataComponentValue;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class PaperAdventure {
    private PaperAdventure() {}

    public static Component asVanilla(net.kyori.adventure.text.Component component) { return component == null ? null : new AdventureComponent(component); }

    public static net.kyori.adventure.text.Component asAdventure(Component component) {
        if (component == null) return net.kyori.adventure.text.Component.empty();
        if (component instanceof AdventureComponent adventure) return adventure.adventure$component();
        // Only plain-text and translatable contents carry over here; any other content kind
        // becomes empty text, while Paper converts every content type.
        net.kyori.adventure.text.Component result = net.kyori.adventure.text.Component.empty();
        if (component.getContents() instanceof PlainTextContents text) result = net.kyori.adventure.text.Component.text(text.text());
        else if (component.getContents() instanceof TranslatableContents translatable) result = net.kyori.adventure.text.Component.translatable(translatable.getKey(), translatable.getFallback(),
            Arrays.stream(translatable.getArgs()).map(arg -> arg instanceof Component c ? asAdventure(c) : net.kyori.adventure.text.Component.text(String.valueOf(arg))).toList());
        return result.style(asAdventure(component.getStyle())).children(component.getSiblings().stream().map(PaperAdventure::asAdventure).toList());
    }

    public static net.kyori.adventure.text.format.Style asAdventure(Style style) { return style.adventure(); }

    public static Style asVanilla(net.kyori.adventure.text.format.Style style) { return new Style(style); }

    /** The plain text of a server component, as the host prints it. */
    public static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(asAdventure(component)); }

    public record DataComponentValueImpl<T>(Codec<T> codec, T value) implements DataComponentValue {}
}
