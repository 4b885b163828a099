/*
 * A plain data class holding four values, each of its own type.
 */
package com.nexomc.nexo.utils

data class Quadruple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
