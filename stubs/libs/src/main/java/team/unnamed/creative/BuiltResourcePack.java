// Stand-in for the resource-pack library team.unnamed.creative: a pack written to its zip bytes, with the SHA-1 hash of them.
package team.unnamed.creative;

import team.unnamed.creative.base.Writable;

public record BuiltResourcePack(Writable data, String hash) {
    public static BuiltResourcePack of(Writable data, String hash) {
        return new BuiltResourcePack(data, hash);
    }
}
