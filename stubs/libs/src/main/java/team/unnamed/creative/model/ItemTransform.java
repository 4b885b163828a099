// Stand-in for the resource-pack library team.unnamed.creative: how a model is shown in one display context.
package team.unnamed.creative.model;

import team.unnamed.creative.base.Vector3Float;

public record ItemTransform(Vector3Float rotation, Vector3Float translation, Vector3Float scale) {
    public static ItemTransform transform(Vector3Float rotation, Vector3Float translation, Vector3Float scale) {
        return new ItemTransform(rotation, translation, scale);
    }

    public enum Type {
        THIRDPERSON_RIGHTHAND, THIRDPERSON_LEFTHAND, FIRSTPERSON_RIGHTHAND, FIRSTPERSON_LEFTHAND, HEAD, GUI, GROUND, FIXED
    }
}
