package com.nexomc.nexo.mechanics.furniture.states

/** What a furniture state changes, read from its `type`. */
enum class FurnitureStateType {
    ITEM_MODEL, FURNITURE, CUSTOM_MODEL_DATA, MODELENGINE, ANIMATION, MODELENGINE_ANIM, DEFAULT
}
