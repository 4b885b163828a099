// Stand-in for the server's FilterMask: which parts of a chat message a filter hid.
package net.minecraft.network.chat;

public final class FilterMask {}
