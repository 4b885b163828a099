// Stand-in for the server's IChatBaseComponent (Mojang: Component): contents b(), style a(), children c().
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;

public interface IChatBaseComponent {
    ComponentContents b();

    ChatModifier a();

    List<IChatBaseComponent> c();

    /** A literal text component. */
    static IChatMutableComponent b(String text) { return IChatMutableComponent.a(new LiteralContents(text)); }
}
