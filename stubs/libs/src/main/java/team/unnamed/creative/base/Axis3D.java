// Stand-in for the resource-pack library team.unnamed.creative: the axis an element rotates about.
package team.unnamed.creative.base;

public enum Axis3D {
    X, Y, Z
}
