// Stand-in for the resource-pack library team.unnamed.creative: the rotation of a model element about an origin.
package team.unnamed.creative.model;

import team.unnamed.creative.base.Axis3D;
import team.unnamed.creative.base.Vector3Float;

public record ElementRotation(Vector3Float origin, Axis3D axis, float angle, boolean rescale) {
    /** The same rotation about another origin. */
    public ElementRotation origin(Vector3Float origin) {
        return new ElementRotation(origin, axis, angle, rescale);
    }
}
