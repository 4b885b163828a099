/*
 * Declares a single reload method that implementing types must provide.
 */
package com.nexomc.nexo.utils

interface Reloadable {
    fun reload()
}
