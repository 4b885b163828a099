// Stand-in for the server's RegistryAccess: the registries; the stand-in has no content in them.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
