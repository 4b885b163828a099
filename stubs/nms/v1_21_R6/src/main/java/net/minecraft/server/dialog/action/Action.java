// Stand-in for the server's dialog Action: what a button does.
package net.minecraft.server.dialog.action;

public interface Action {}
