// Stand-in for the server's MessageSignature: the signature bytes of a chat message.
package net.minecraft.network.chat;

public record MessageSignature(byte[] b) {}
