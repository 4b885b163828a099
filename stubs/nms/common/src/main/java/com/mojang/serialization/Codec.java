// Stand-in for DataFixerUpper's Codec: names how a value is serialized; the stand-in serializes nothing with it.
package com.mojang.serialization;

public interface Codec<A> {}
