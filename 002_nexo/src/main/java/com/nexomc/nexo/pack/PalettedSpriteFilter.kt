/*
 * Predicate that is true only for PalettedPermutationsAtlasSource instances; null and other types
 * give false.
 */
package com.nexomc.nexo.pack

import team.unnamed.creative.atlas.PalettedPermutationsAtlasSource

object PalettedSpriteFilter : (Any?) -> Boolean by { it is PalettedPermutationsAtlasSource }
