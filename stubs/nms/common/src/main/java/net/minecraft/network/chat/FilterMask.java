// Stand-in for the server's FilterMask: which parts of a chat message are filtered.
package net.minecraft.network.chat;

public record FilterMask(int type) {
    public static final FilterMask PASS_THROUGH = new FilterMask(0);
}
