/*
 * Holds one highlighter flag, and its companion is the marshaller for it, so the wire form is a
 * single boolean with no type name before it.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import kotlin.reflect.KClass

data class HighlighterProperties (
    val isVisibleIfFolded: Boolean
) {
    companion object : IMarshaller<HighlighterProperties> {
        override val _type: KClass<HighlighterProperties> = HighlighterProperties::class

        /**
         * read and write must stay in the same field order; a field added to one but not the other
         * shifts every later read in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterProperties =
            HighlighterProperties(buffer.readBool())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterProperties) =
            buffer.writeBool(value.isVisibleIfFolded)
    }
}
