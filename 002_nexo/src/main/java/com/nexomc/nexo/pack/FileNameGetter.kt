/*
 * Function object that returns a File's name, the last segment of its path, set up as a reference
 * to getName.
 */
package com.nexomc.nexo.pack

import java.io.File

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private object FileNameGetter : FunctionReferenceImpl(1, File::class.java, "getName", "getName()Ljava/lang/String;", 0), Function1<File, Any?> {
    override fun invoke(file: File): String {
        return file.name
    }
}
