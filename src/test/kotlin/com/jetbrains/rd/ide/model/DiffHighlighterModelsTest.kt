/*
 * Checks the two diff highlighter models in two ways: it writes them through their companion
 * marshallers, reads them back with the same context, and compares their equals, hashCode and
 * toString. The helpers block and inner fill every constructor argument by position, so a test
 * overrides only the fields it varies. The intern test runs the same round trip with a "Protocol"
 * InternRoot in place of the default empty map.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.InternRoot
import com.jetbrains.rd.ide.model.example.DocumentVersion
import com.jetbrains.rd.ide.model.example.TextAttributesKey
import com.jetbrains.rd.ide.model.example.serializationCtx
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class DiffHighlighterModelsTest {
    /**
     * Defaults match the expected string in the toString test: changeId 7, type CONFLICT, layer
     * 5000, documentVersion 3, id 42, start 10 and end 24. Changing one here means changing that
     * string too.
     */
    private fun block(
        changeId: Long = 7L,
        textToHighlight: String? = "changed line",
        textAttributesKey: TextAttributesKeyModel? = TextAttributesKey("DIFF_MODIFIED"),
        properties: HighlighterProperties = HighlighterProperties(true)
    ) = DiffBlockMarkHighlighterModel(changeId, true, false, true, DiffMarkerType.CONFLICT, 5000, true, DocumentVersion(3),
        false, true, true, textToHighlight, textAttributesKey, 42L, properties, 10, 24)

    /**
     * Defaults here are type INSERTED, layer 5001, documentVersion 4, id 43, start 12 and end 18,
     * also pinned by the toString test.
     */
    private fun inner(
        layer: Int = 5001,
        textToHighlight: String? = "added",
        textAttributesKey: TextAttributesKeyModel? = TextAttributesKey("DIFF_INSERTED"),
        properties: HighlighterProperties = HighlighterProperties(false)
    ) = DiffInnerMarkHighlighterModel(DiffMarkerType.INSERTED, layer, false, DocumentVersion(4),
        true, false, true, textToHighlight, textAttributesKey, 43L, properties, 12, 18)

    /**
     * Every value is written before any is read, so the reads take them back in write order from
     * the start of the one buffer. One ctx serves both sides, so whatever the writes put into its
     * intern roots is there for the reads.
     */
    private fun <T : Any> IMarshaller<T>.roundTrip(vararg values: T, ctx: SerializationCtx = serializationCtx()): List<T> {
        val buffer = InMemoryBuffer()
        values.forEach { write(ctx, buffer, it) }
        return values.map { read(ctx, buffer) }
    }

    @Test
    fun `a block model reads back equal to the one written`() {
        val written = block()
        assertEquals(listOf(written), DiffBlockMarkHighlighterModel.roundTrip(written))
    }

    @Test
    fun `an inner model reads back equal to the one written`() {
        val written = inner()
        assertEquals(listOf(written), DiffInnerMarkHighlighterModel.roundTrip(written))
    }

    @Test
    fun `models are equal by value and by class`() {
        // Two separately built models with equal arguments must be equal and hash alike. Changing
        // one field, such as changeId 7 to 8 or layer 5001 to 5002, must break equality.
        assertEquals(block(), block())
        assertEquals(block().hashCode(), block().hashCode())
        assertEquals(inner(), inner())
        assertEquals(inner().hashCode(), inner().hashCode())
        assertNotEquals(block(), block(changeId = 8L))
        assertNotEquals(inner(), inner(layer = 5002))
        // Every field this model shares with block() holds the same value, so the inequality below
        // can only come from the class.
        val sameShared = DiffInnerMarkHighlighterModel(DiffMarkerType.CONFLICT, 5000, true, DocumentVersion(3),
            false, true, true, "changed line", TextAttributesKey("DIFF_MODIFIED"), 42L, HighlighterProperties(true), 10, 24)
        assertNotEquals(block() as Any, sameShared)
    }

    @Test
    fun `toString prints the header and every field in order`() {
        // The trailing space and the lack of line breaks and indentation match PrettyPrinter in
        // singleLine mode, where each line break prints as one space. Nested values print through
        // their own toString, as DocumentVersion(version=3) shows.
        assertEquals("DiffBlockMarkHighlighterModel ( changeId = 7 isIgnored = true isEmptyRange = false isEOF = true " +
            "type = CONFLICT layer = 5000 isExactRange = true documentVersion = DocumentVersion(version=3) " +
            "isGreedyToLeft = false isGreedyToRight = true isThinErrorStripeMark = true textToHighlight = changed line " +
            "textAttributesKey = TextAttributesKey(name=DIFF_MODIFIED) id = 42 " +
            "properties = HighlighterProperties(isVisibleIfFolded=true) start = 10 end = 24 ", block().toString())
        assertEquals("DiffInnerMarkHighlighterModel ( type = INSERTED layer = 5001 isExactRange = false " +
            "documentVersion = DocumentVersion(version=4) isGreedyToLeft = true isGreedyToRight = false " +
            "isThinErrorStripeMark = true textToHighlight = added textAttributesKey = TextAttributesKey(name=DIFF_INSERTED) " +
            "id = 43 properties = HighlighterProperties(isVisibleIfFolded=false) start = 12 end = 18 ", inner().toString())
    }

    @Test
    fun `a null text and text attributes key read back null`() {
        // Both nullable fields are null at once, so writeNullable writes only a false presence
        // flag for each, and readNullable turns that flag back into null.
        val written = block(textToHighlight = null, textAttributesKey = null)
        assertEquals(listOf(written), DiffBlockMarkHighlighterModel.roundTrip(written))
        val writtenInner = inner(textToHighlight = null, textAttributesKey = null)
        assertEquals(listOf(writtenInner), DiffInnerMarkHighlighterModel.roundTrip(writtenInner))
    }

    @Test
    fun `with a Protocol intern root the key and properties go as intern ids`() {
        val key = TextAttributesKey("DIFF_MODIFIED")
        val properties = HighlighterProperties(true)
        // A fresh InternRoot hands out ids from 0 in first-seen order and, keyed by equality,
        // gives an equal value the id it already holds, so the second model of each pair reuses
        // the first one's ids. Its ids are never negative, so the key closure never falls back to
        // a full write.
        val ctx = serializationCtx(mapOf("Protocol" to InternRoot()))
        val blocks = listOf(block(textAttributesKey = key, properties = properties), block(changeId = 8L, textAttributesKey = key, properties = properties))
        val inners = listOf(inner(textAttributesKey = key, properties = properties), inner(layer = 5002, textAttributesKey = key, properties = properties))
        val readBlocks = DiffBlockMarkHighlighterModel.roundTrip(*blocks.toTypedArray(), ctx = ctx)
        val readInners = DiffInnerMarkHighlighterModel.roundTrip(*inners.toTypedArray(), ctx = ctx)
        assertEquals(blocks, readBlocks)
        assertEquals(inners, readInners)
        // Values read by id are the interned instances themselves; values read in full would be new ones.
        for (read in readBlocks + readInners) {
            assertSame(key, read.textAttributesKey)
            assertSame(properties, read.properties)
        }
    }
}
