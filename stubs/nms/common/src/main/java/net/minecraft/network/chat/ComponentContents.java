// Stand-in for the server's ComponentContents: what a component shows.
package net.minecraft.network.chat;

public interface ComponentContents {}
