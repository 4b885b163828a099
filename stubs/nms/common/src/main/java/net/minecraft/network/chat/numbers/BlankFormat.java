// Stand-in for the server's BlankFormat: scoreboard numbers hidden.
package net.minecraft.network.chat.numbers;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {}
}
