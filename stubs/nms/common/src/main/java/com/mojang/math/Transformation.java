// Stand-in for the server's Transformation: a display's transformation matrix.
package com.mojang.math;

import org.joml.Matrix4f;

public record Transformation(Matrix4f matrix) {}
