// Stand-in for Brigadier's StringArgumentType: a single word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;

/**
 * Only the single-word kind exists; Brigadier's quotable and greedy strings are absent.
 */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
