/*
 * Holds a Model together with a list of Elements, with data-class value equality.
 */
package com.nexomc.nexo.pack

import team.unnamed.creative.model.Element
import team.unnamed.creative.model.Model

data class TextureMergerModelData(
    val model: Model,
    val elements: List<Element>,
)
