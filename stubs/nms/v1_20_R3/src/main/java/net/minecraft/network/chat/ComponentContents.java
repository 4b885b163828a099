// Stand-in for the server's ComponentContents: what a chat component says, before style and children.
package net.minecraft.network.chat;

public interface ComponentContents {}
