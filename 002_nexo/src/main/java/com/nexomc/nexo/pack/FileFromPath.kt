/*
 * Function object that turns a path string into a File, set up as a reference to File's String
 * constructor.
 */
package com.nexomc.nexo.pack

import java.io.File

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private object FileFromPath : FunctionReferenceImpl(1, File::class.java, "<init>", "<init>(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(path: String): File {
        return File(path)
    }
}
