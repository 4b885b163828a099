package com.nexomc.nexo.nms

/** A version's handler that shows glyphs in the text of the packets it sees. */
interface IGlyphHandler
