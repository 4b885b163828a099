// Stand-in for the server's LiteralContents (Mojang: PlainTextContents.LiteralContents): plain text, b().
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String b) implements ComponentContents {}
