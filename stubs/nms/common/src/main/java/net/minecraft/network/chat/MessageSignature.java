// Stand-in for the server's MessageSignature: a signed message's signature bytes.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {}
