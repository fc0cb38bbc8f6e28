/*
 * Supplies concrete DocumentVersion and TextAttributesKey types for the abstract model bases, each
 * with a companion marshaller. It also builds a SerializationCtx that registers both, so
 * polymorphic writes and reads find them by class name. main writes a block model and an inner
 * model into one buffer and reads them back in the same order. It does this once with no intern
 * root and once with a "Protocol" one, printing each result and whether it equals what was
 * written.
 */
package com.jetbrains.rd.ide.model.example

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.impl.InternRoot
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.DiffBlockMarkHighlighterModel
import com.jetbrains.rd.ide.model.DiffInnerMarkHighlighterModel
import com.jetbrains.rd.ide.model.DiffMarkerType
import kotlin.reflect.KClass

// The caller's own document version and text attributes key, with their marshallers.
data class DocumentVersion(val version: Int) : AbstractDocumentVersion() {
    /**
     * Serializers files this marshaller under the Java class name of _type, which is the same name
     * writePolymorphic writes for a value, so both must name one class. The value itself goes as a
     * single int.
     */
    companion object : IMarshaller<DocumentVersion> {
        override val _type: KClass<DocumentVersion> = DocumentVersion::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = DocumentVersion(buffer.readInt())
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentVersion) = buffer.writeInt(value.version)
    }
}

/**
 * As a data class it is equal by name, so the map in InternRoot gives two keys with the same name
 * one id.
 */
data class TextAttributesKey(val name: String) : TextAttributesKeyModel() {
    companion object : IMarshaller<TextAttributesKey> {
        override val _type: KClass<TextAttributesKey> = TextAttributesKey::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = TextAttributesKey(buffer.readString())
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextAttributesKey) = buffer.writeString(value.name)
    }
}

/**
 * Without both registrations, a polymorphic write or read of these types fails with "No marshaller
 * registered". The default map holds no intern roots.
 */
fun serializationCtx(internRoots: Map<String, IInternRoot> = emptyMap()): SerializationCtx {
    val serializers = Serializers()
    serializers.register(DocumentVersion)
    serializers.register(TextAttributesKey)
    return SerializationCtx(serializers, internRoots)
}

fun main() {
    val block = DiffBlockMarkHighlighterModel(7L, false, false, true, DiffMarkerType.MODIFIED, 5000, true, DocumentVersion(3),
        false, true, true, "changed line", TextAttributesKey("DIFF_MODIFIED"), 42L, HighlighterProperties(true), 10, 24)
    // With a null text and a null key, each of these fields goes as a false presence flag alone.
    val inner = DiffInnerMarkHighlighterModel(DiffMarkerType.INSERTED, 5001, false, DocumentVersion(3),
        true, false, false, null, null, 43L, HighlighterProperties(false), 12, 18)
    for ((title, internRoots) in listOf("no intern root" to emptyMap(), "a \"Protocol\" intern root" to mapOf("Protocol" to InternRoot()))) {
        // Each pass gets its own ctx, buffer and intern root map, so nothing interned in one pass
        // carries into the next.
        val ctx = serializationCtx(internRoots)
        val buffer = InMemoryBuffer()
        DiffBlockMarkHighlighterModel.write(ctx, buffer, block)
        DiffInnerMarkHighlighterModel.write(ctx, buffer, inner)
        println("Read back with $title:")
        // listOf evaluates its arguments left to right, so the block model is read before the
        // inner model, matching the write order above.
        for ((written, read) in listOf(block to DiffBlockMarkHighlighterModel.read(ctx, buffer), inner to DiffInnerMarkHighlighterModel.read(ctx, buffer))) {
            println("  $read")
            println("  equals the one written: ${read == written}")
        }
    }
}
