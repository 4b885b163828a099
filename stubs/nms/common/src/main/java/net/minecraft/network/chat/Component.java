// Stand-in for the server's chat Component: contents, a style and the sibling components after them.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).withStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) { return MutableComponent.create(new net.minecraft.network.chat.contents.PlainTextContents(text)); }
}
