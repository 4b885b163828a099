/*
 * Enumerates the two multipack menu action kinds: cycling and toggle.
 */
package com.nexomc.nexo.pack.multipack.gui

enum class MultipackActionType {
    CYCLING,
    TOGGLE
}
