/*
 * A property reference to Throwable.cause whose get casts the receiver to Throwable and returns
 * its cause.
 */
package com.nexomc.nexo.pack

import kotlin.jvm.internal.PropertyReference1Impl

private object PackValidatorHeaderCause : PropertyReference1Impl(Throwable::class.java, "cause", "getCause()Ljava/lang/Throwable;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Throwable).cause
    }
}
