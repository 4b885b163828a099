// Stand-in for the resource-pack library team.unnamed.creative: the six faces of a model element.
package team.unnamed.creative.base;

public enum CubeFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
