/*
 * A single-method contract that maps a value to another value of the same type T.
 */
package com.nexomc.nexo.nms

interface Transformer<T> {

    fun transform(input: T): T
}
