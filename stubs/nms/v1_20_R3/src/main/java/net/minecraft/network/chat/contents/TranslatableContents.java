// Stand-in for the server's TranslatableContents: a translation key b(), fallback c() and arguments d().
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String b, String c, Object[] d) implements ComponentContents {}
