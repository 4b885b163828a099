package com.nexomc.nexo.nms

/** A version's helpers for items; the core calls none of them yet. */
interface IItemUtils {
    class EmptyItemUtils : IItemUtils
}
