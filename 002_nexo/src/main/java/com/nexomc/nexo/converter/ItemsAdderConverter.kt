package com.nexomc.nexo.converter

/**
 * Declares no members, so referencing it only initializes this singleton.
 */
object ItemsAdderConverter {
}
