/*
 * Holds one diff highlighter's settings as read-only values fixed at construction, with print left
 * for each concrete subclass to implement.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * textToHighlight and textAttributesKey may be null; every other field is required.
 */
abstract class DiffMarkHighlighterModel (
    val type: DiffMarkerType,
    val layer: Int,
    val isExactRange: Boolean,
    val documentVersion: AbstractDocumentVersion,
    val isGreedyToLeft: Boolean,
    val isGreedyToRight: Boolean,
    val isThinErrorStripeMark: Boolean,
    val textToHighlight: String?,
    val textAttributesKey: TextAttributesKeyModel?,
    val id: Long,
    val properties: HighlighterProperties,
    val start: Int,
    val end: Int
) {
    abstract fun print(printer: PrettyPrinter)
}
