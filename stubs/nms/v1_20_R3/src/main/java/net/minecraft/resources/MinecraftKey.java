// Stand-in for the server's MinecraftKey (Mojang: ResourceLocation): a namespaced id.
package net.minecraft.resources;

public record MinecraftKey(String namespace, String path) {
    /** The id of "namespace:path" (namespace minecraft when left out), or null when it is not valid. */
    public static MinecraftKey a(String id) {
        int colon = id.indexOf(':');
        MinecraftKey key = colon < 0 ? new MinecraftKey("minecraft", id) : new MinecraftKey(id.substring(0, colon), id.substring(colon + 1));
        return key.namespace.matches("[a-z0-9_.-]*") && key.path.matches("[a-z0-9_./-]*") ? key : null;
    }

    @Override public String toString() { return namespace + ":" + path; }
}
