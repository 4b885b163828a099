// Stand-in for the resource-pack library team.unnamed.creative: three floats, a position in model space; iterates x, y, z.
package team.unnamed.creative.base;

import java.util.Iterator;
import java.util.List;

public record Vector3Float(float x, float y, float z) implements Iterable<Float> {
    public static final Vector3Float ZERO = new Vector3Float(0f, 0f, 0f);
    public static final Vector3Float ONE = new Vector3Float(1f, 1f, 1f);

    public Vector3Float add(Vector3Float other) {
        return new Vector3Float(x + other.x, y + other.y, z + other.z);
    }

    public Vector3Float multiply(float factor) {
        return new Vector3Float(x * factor, y * factor, z * factor);
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    @Override
    public Iterator<Float> iterator() {
        return List.of(x, y, z).iterator();
    }
}
