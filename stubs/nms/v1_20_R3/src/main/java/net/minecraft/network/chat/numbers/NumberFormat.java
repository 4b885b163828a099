// Stand-in for the server's NumberFormat: how a score's number is shown.
package net.minecraft.network.chat.numbers;

public interface NumberFormat {}
