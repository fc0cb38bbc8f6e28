package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId

// The writers that the models' marshallers hand to writeNullable.
class TextToHighlightWriteClosure(private val buffer: AbstractBuffer) : (String) -> Unit {
    override fun invoke(value: String) = buffer.writeString(value)
}

// Writes the key as its intern id when a "Protocol" intern root is registered, and in full when it has no valid id.
class TextAttributesKeyWriteClosure(
    private val ctx: SerializationCtx,
    private val buffer: AbstractBuffer
) : (TextAttributesKeyModel) -> Unit {
    override fun invoke(value: TextAttributesKeyModel) {
        // Without a "Protocol" intern root no id is written at all, so writer and reader must
        // agree on whether that root is registered.
        val interned = ctx.internRoots["Protocol"]
        if (interned != null) {
            val internIndex = interned.intern(value)
            buffer.writeInternId(internIndex)
            // An invalid id tells the reader that the full key follows right after it.
            if (!internIndex.isValid) {
                ctx.serializers.writePolymorphic(ctx, buffer, value)
            }
        } else {
            ctx.serializers.writePolymorphic(ctx, buffer, value)
        }
    }
}
