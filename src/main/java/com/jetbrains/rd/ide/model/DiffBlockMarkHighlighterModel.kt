/*
 * Defines a diff block mark highlighter value and its rd marshaller. The value adds changeId,
 * isIgnored, isEmptyRange and isEOF to the inherited DiffMarkHighlighterModel fields. The
 * companion's read and write must walk the fields in the same order: inherited fields first, then
 * the four block fields. Intern-root names and printed labels are not literals. They come from
 * ScrambledStrings tables, which unpack packed blocks into slots when the companion is initialised
 * and decode a slot lazily on its first lookup. The cycle-key and offset functions at the end
 * supply the per-position values those tables mix in.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Only the four block fields are declared here; every other parameter goes straight to the
 * superclass constructor, so the inherited properties read in write, equals and print come from
 * there.
 */
class DiffBlockMarkHighlighterModel (
    val changeId: Long,
    val isIgnored: Boolean,
    val isEmptyRange: Boolean,
    val isEOF: Boolean,
    type: com.jetbrains.rd.ide.model.DiffMarkerType,
    layer: Int,
    isExactRange: Boolean,
    documentVersion: com.jetbrains.rd.ide.model.AbstractDocumentVersion,
    isGreedyToLeft: Boolean,
    isGreedyToRight: Boolean,
    isThinErrorStripeMark: Boolean,
    textToHighlight: String?,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int
) : com.jetbrains.rd.ide.model.DiffMarkHighlighterModel(type, layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end)  {
    /**
     * The companion is the marshaller, so its read and write form the wire format; any field
     * added, removed or reordered must change both methods in the same way.
     */
    companion object : IMarshaller<DiffBlockMarkHighlighterModel> {
        /**
         * Arguments follow the ScrambledStrings constructor order: slot count, first block with
         * its starting length and seed, second block with its own, the index mask, then the
         * cycle-key and offset functions; the count must cover every string the two blocks hold,
         * or init runs past the array.
         */
        private val modelStrings = ScrambledStrings(5, "\u0015#\u007ff],q\u001frKN>\u00e4\u0096T\u00b7\u0019\u001e1\u0090\u0097\u00cbz%\u00c96\u00f0\u00d7\u009f\u00e2\u0089~\u00c0Y\u000fa\u0082\u00bf3", 7, 126, "\u00006jsH9d\u00006jsH9d\u0000\u0001\u0000\u0001\u0000", 15, 107, 0x142d, ::modelCycleKey, ::modelOffset)
        private val printStrings = ScrambledStrings(18, "Lc%uqs\u001eLc\u000b\$\u00d11_\u00ae\u0087P\u0008\u009d\u000f\u00d9\u000c\u00c4\"NPeD::\u00c8u\u00a2\u0008\u000f\u001798989G\u00da\u0008\u00f6E\u00ba\u00a9\u00e4d", 9, 98, "W\u00da\u00d2\u0085\u00b1~ |\u0007\u0098\u0095\u00a0\u000d\u000a\u001d\u00e0\u0008W\u00b3K\u00d2\u000d\u00fb\u0005\u00cc\u000fpC6\u0081\u000al\u00ddg\u0015\u00a3\u0004\u00f2c\u000f\u00df\u0012\u00d4k(\u0016'4\u00ef\u008c=7\u00c5\u001c\u00a5T)\u001d\u0082+\u0011\u0015\u0097\u0098\u0011\u00993;a\u00ee,\u00c3\"\u0093\\Oy\u00d4\u0012+\"_\u00a7a\u00e5\$\u00bb\u000dw\u00a1E\u0003!(T\u00fb\u0002\u0018\u009bZZ\u00b2\u00bc\u00153\u00c4\u00cc\u00f2[\u00cfk\u0017I\u009b1\u00cc\u00ceGZCEU\u0012\u00ad\u0004\u000e\u00b1\u00a2\u00ebg!\u00ff1\u0094j\\\u00c4\u00c3\u00e8\u0086\u0095\u0014\u00a85\u00ae\u0097\u00a34\u00cc\u00b9?PZ\u0010\u00bd.\u0082\u00882tm\u00c2\u0005 RY\u0013o\u000d2\u00a0n\u00d4j\u00deU9\u0000)eE\u00e0\u0008\u0001-e\u00a1\u00d5`\u00d8\u00bf\u0006{\u000c\u00fb\u008e\u00ea\u009d", 8, 68, 0x12b4, ::printCycleKey, ::printOffset)
        private val marshallerStrings = ScrambledStrings(9, "l\u000fo", 3, 80, "w\u0014tb&\u0010\u0001w\u0001w\u0008+c\u00bd\u00b3\u0085\u00c4\u00fe\u00f9\u0008\u008a\u00ec\u0089B\u0003\u00fa.>\u0001w\u0001w\u0001w", 6, 75, 0x7cb9, ::marshallerCycleKey, ::marshallerOffset)

        /**
         * _type is the runtime class the rd serializers use to tie this marshaller to the model.
         */
        override val _type: KClass<DiffBlockMarkHighlighterModel> = DiffBlockMarkHighlighterModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffBlockMarkHighlighterModel  {
// toInt keeps only the low 32 bits of the literal; the result is XORed into every decode call
// below, so changing it changes which slot and second-pass key each call resolves.
val stringKey = 92248365564510L.toInt()
// readEnum pairs with the Int ordinal written in write, so the enum's declaration order is part of
// the wire format.
val typeResult = buffer.readEnum<com.jetbrains.rd.ide.model.DiffMarkerType>()
val layerResult = buffer.readInt()
val isExactRangeResult = buffer.readBool()
// Polymorphic read lets any registered AbstractDocumentVersion subtype arrive here; the serializer
// for the concrete type must be registered on both ends.
val documentVersionResult = ctx.serializers.readPolymorphic<com.jetbrains.rd.ide.model.AbstractDocumentVersion>(ctx, buffer, com.jetbrains.rd.ide.model.AbstractDocumentVersion)
val isGreedyToLeftResult = buffer.readBool()
val isGreedyToRightResult = buffer.readBool()
val isThinErrorStripeMarkResult = buffer.readBool()
// readNullable consumes a presence flag first and calls readString only when the flag says a value
// follows.
val textToHighlightResult = buffer.readNullable { buffer.readString() }

      // With an intern root present, an intern id is read first: a valid id returns the cached
      // instance, an invalid one means the full model follows. Without a root, no id is read at
      // all, so both ends must agree on whether the root exists.
      fun readKeyModel(ctx: SerializationCtx, buffer: AbstractBuffer): TextAttributesKeyModel  {
        // The first decode argument differs by one from the properties lookup below, so the two
        // values look up different root slots.
        val interned = ctx.internRoots[marshallerStrings.decode(1057997040 + 15859, -1057997040 - -11121, stringKey)]
        return if (interned != null) {
          val internIndex = buffer.readInternId()
          if (internIndex.isValid) {
            // The cast trusts that the root only holds TextAttributesKeyModel instances at this
            // index; anything else throws ClassCastException.
            interned.unIntern(internIndex) as TextAttributesKeyModel
          } else ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel)
        } else ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel)
      }
// The leading boolean is the presence flag for the nullable key; false leaves textAttributesKey
// null and consumes nothing else.
val textAttributesKeyResult = if (buffer.readBoolean()) readKeyModel(ctx, buffer) else null
val idResult = buffer.readLong()
// Same intern pattern as readKeyModel, but it falls back to HighlighterProperties.read rather than
// a polymorphic read, which matches write's direct HighlighterProperties.write.
val propertiesResult = run {
  // This root name must resolve to the one write uses for properties; otherwise one side reads an
  // intern id the other never wrote.
  val interned = ctx.internRoots[marshallerStrings.decode(1057997040 + 15858, -1057997040 - -14454, stringKey)]
  if (interned != null) {
    val internIndex = buffer.readInternId()
    if (internIndex.isValid) {
      interned.unIntern(internIndex) as HighlighterProperties
    } else HighlighterProperties.read(ctx, buffer)
  } else HighlighterProperties.read(ctx, buffer)
}
// start and end close the inherited fields; from here on the block-specific fields follow, in the
// order write ends with.
val startResult = buffer.readInt()
val endResult = buffer.readInt()
val changeIdResult = buffer.readLong()
val isIgnoredResult = buffer.readBool()
val isEmptyRangeResult = buffer.readBool()
val isEOFResult = buffer.readBool()
// Constructor order differs from wire order: the block fields come first here although they were
// read last.
return DiffBlockMarkHighlighterModel(changeIdResult, isIgnoredResult, isEmptyRangeResult, isEOFResult, typeResult, layerResult, isExactRangeResult, documentVersionResult, isGreedyToLeftResult, isGreedyToRightResult, isThinErrorStripeMarkResult, textToHighlightResult, textAttributesKeyResult, idResult, propertiesResult, startResult, endResult)
        }
        
        /**
         * Mirrors read: inherited fields, then the block fields, each with the same encoding the
         * reader expects.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffBlockMarkHighlighterModel)  {
// The key literal differs from read's, so the constant pairs in this method are matched to it;
// changing either one alone sends the decode to a different slot.
val stringKey = 67832062596235L.toInt()
// The enum is sent as its ordinal Int; reordering DiffMarkerType constants changes what old peers
// decode.
buffer.writeInt(value.type.ordinal)
buffer.writeInt(value.layer)
buffer.writeBool(value.isExactRange)
// writePolymorphic emits the type tag the reader's readPolymorphic needs to pick the concrete
// AbstractDocumentVersion.
ctx.serializers.writePolymorphic(ctx, buffer, value.documentVersion)
buffer.writeBool(value.isGreedyToLeft)
buffer.writeBool(value.isGreedyToRight)
buffer.writeBool(value.isThinErrorStripeMark)
// The presence flag and body come from writeNullable; the closure supplies only the body for a
// non-null value.
buffer.writeNullable(value.textToHighlight, TextToHighlightWriteClosure(buffer))
buffer.writeNullable(value.textAttributesKey, TextAttributesKeyWriteClosure(ctx, buffer))
buffer.writeLong(value.id)
// Interning writes an id first; an invalid id means the value was not interned, so the full
// properties body follows, matching read's fallback path.
run {
  // Must resolve to the same root name read uses for properties, even though the literals and
  // stringKey differ from the reader's.
  val interned = ctx.internRoots[marshallerStrings.decode(1644142080 - 62921, -1644142080 + 48979, stringKey)]
  if (interned != null) {
    val internIndex = interned.intern(value.properties)
    buffer.writeInternId(internIndex)
    if (!internIndex.isValid) {
      HighlighterProperties.write(ctx, buffer, value.properties)
    }
  } else {
    HighlighterProperties.write(ctx, buffer, value.properties)
  }
}
// Block-specific tail; the four fields are written after the inherited ones, so the reader must
// take them last.
buffer.writeInt(value.start)
buffer.writeInt(value.end)
buffer.writeLong(value.changeId)
buffer.writeBool(value.isIgnored)
buffer.writeBool(value.isEmptyRange)
buffer.writeBool(value.isEOF)
        }
        
    }
    
    /**
     * Equality needs identical runtime classes, so a plain DiffMarkHighlighterModel with the same
     * values never equals this, and a subclass instance never does either.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as DiffBlockMarkHighlighterModel
        
        // All seventeen fields take part, inherited ones included; hashCode folds the same set,
        // which keeps equal objects hashing equally.
        if (changeId != other.changeId) return false
        if (isIgnored != other.isIgnored) return false
        if (isEmptyRange != other.isEmptyRange) return false
        if (isEOF != other.isEOF) return false
        if (type != other.type) return false
        if (layer != other.layer) return false
        if (isExactRange != other.isExactRange) return false
        if (documentVersion != other.documentVersion) return false
        if (isGreedyToLeft != other.isGreedyToLeft) return false
        if (isGreedyToRight != other.isGreedyToRight) return false
        if (isThinErrorStripeMark != other.isThinErrorStripeMark) return false
        if (textToHighlight != other.textToHighlight) return false
        if (textAttributesKey != other.textAttributesKey) return false
        if (id != other.id) return false
        if (properties != other.properties) return false
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    
    /**
     * A 31-multiplier fold over the same fields equals checks; Int overflow just wraps, and a null
     * optional field adds 0.
     */
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the first step leaves only changeId's hash; each later step multiplies
        // by 31 before adding, so field order changes the result.
        __r = __r*31 + changeId.hashCode()
        __r = __r*31 + isIgnored.hashCode()
        __r = __r*31 + isEmptyRange.hashCode()
        __r = __r*31 + isEOF.hashCode()
        __r = __r*31 + type.hashCode()
        __r = __r*31 + layer.hashCode()
        __r = __r*31 + isExactRange.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        __r = __r*31 + isGreedyToLeft.hashCode()
        __r = __r*31 + isGreedyToRight.hashCode()
        __r = __r*31 + isThinErrorStripeMark.hashCode()
        __r = __r*31 + if (textToHighlight != null) textToHighlight.hashCode() else 0
        __r = __r*31 + if (textAttributesKey != null) textAttributesKey.hashCode() else 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + properties.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    
    /**
     * Prints a decoded header line, then one decoded label and value per field, indented; each
     * field's label comes from its own printStrings slot.
     */
    override fun print(printer: PrettyPrinter)  {
        // Both keys are truncated to their low 32 bits; headerKey works on modelStrings and
        // labelKey on printStrings, so neither can be swapped without re-deriving the constants.
        val headerKey = 39545407286236L.toInt()
        val labelKey = 37978393296285L.toInt()
        // The header is decoded once and then served from the cache on later calls.
        printer.println(modelStrings.decode(1643355660 + 41444, 1643355660 + 43398, headerKey))
        printer.indent {
            // Each line uses the same labelKey with different constants, so each picks its own
            // slot; the first result per slot is cached.
            print(printStrings.decode(-2002487460 - 18484, -2002487460 - 8632, labelKey)); changeId.print(printer); println()
            print(printStrings.decode(-2002487460 - 18481, -2002487460 - 20328, labelKey)); isIgnored.print(printer); println()
            print(printStrings.decode(-2002487460 - 18482, 2002487460 + 8553, labelKey)); isEmptyRange.print(printer); println()
            print(printStrings.decode(-2002487460 - 18479, 2002487460 + 17264, labelKey)); isEOF.print(printer); println()
            print(printStrings.decode(-2002487460 - 18480, -2002487460 - 3901, labelKey)); type.print(printer); println()
            print(printStrings.decode(-2002487460 - 18477, -2002487460 - 1601, labelKey)); layer.print(printer); println()
            print(printStrings.decode(-2002487460 - 18478, -2002487460 - 1670, labelKey)); isExactRange.print(printer); println()
            print(printStrings.decode(-2002487460 - 18491, -2002487460 - 22859, labelKey)); documentVersion.print(printer); println()
            print(printStrings.decode(-2002487460 - 18492, -2002487460 - 23867, labelKey)); isGreedyToLeft.print(printer); println()
            print(printStrings.decode(-2002487460 - 18489, 2002487460 + 5751, labelKey)); isGreedyToRight.print(printer); println()
            print(printStrings.decode(-2002487460 - 18490, 2002487460 - 1421, labelKey)); isThinErrorStripeMark.print(printer); println()
            // Nullable fields go through the same print extension, so a null value is printed
            // instead of skipped.
            print(printStrings.decode(-2002487460 - 18487, 2002487460 + 2274, labelKey)); textToHighlight.print(printer); println()
            print(printStrings.decode(-2002487460 - 18488, -2002487460 - 24907, labelKey)); textAttributesKey.print(printer); println()
            print(printStrings.decode(-2002487460 - 18485, -2002487460 - 10237, labelKey)); id.print(printer); println()
            print(printStrings.decode(-2002487460 - 18486, 2002487460 + 6649, labelKey)); properties.print(printer); println()
            print(printStrings.decode(-2002487460 - 18467, -2002487460 - 27051, labelKey)); start.print(printer); println()
            print(printStrings.decode(-2002487460 - 18468, 2002487460 + 1822, labelKey)); end.print(printer); println()
        }
        printer.print("")
    }
    
    /**
     * singleLine makes the printer output fit on one line, so toString gives a compact form of the
     * same output print builds.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
}

// Strings are stored length-prefixed in two blocks, each char XOR-ed with a block seed and a seven-step key;
// a lookup applies a second, caller-keyed pass once and caches the result.
private class ScrambledStrings(
    count: Int,
    firstBlock: String,
    firstLength: Int,
    firstSeed: Int,
    private val secondBlock: String,
    private val secondLength: Int,
    private val secondSeed: Int,
    private val indexMask: Int,
    cycleKey: (Int) -> Int,
    private val offsetOf: (Int) -> Int
) {
    /**
     * packed holds each string after the first pass, by slot; decoded caches the second-pass
     * result; both have count entries, and slot indices must stay below count.
     */
    private val packed = arrayOfNulls<String>(count)
    private val decoded = arrayOfNulls<String>(count)

    /**
     * Walks the first block, then the second. Only the first string's length is passed in; every
     * later string's length is the code of the character right after the previous string.
     */
    init {
        var block = firstBlock
        var length = firstLength
        var seed = firstSeed
        var inSecondBlock = false
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first string
        // and step over the length character for every later one.
        var position = -1
        var slot = 0
        while (true) {
            position++
            val chars = block.substring(position, position + length).toCharArray()
            var index = 0
            // A do-while runs its body once before checking, so a zero-length entry would index
            // chars[0] of an empty array and throw; every length must be at least one.
            do {
                // The cycle key repeats every seven characters: index 9 uses cycleKey(2), combined
                // with the block's seed.
                chars[index] = (chars[index].code xor (seed xor cycleKey(index % 7))).toChar()
                index++
            } while (index < chars.size)
            // Interning lets equal strings share one instance.
            packed[slot++] = String(chars).intern()
            position += length
            // A position still inside the block means the character there gives the next string's
            // length; reaching the end means the block is used up.
            if (position < block.length) {
                length = block[position].code
                continue
            }
            // The second block is the last one; after it is used up, the loop ends with slot equal
            // to the number of strings unpacked.
            if (inSecondBlock) break
            block = secondBlock
            length = secondLength
            seed = secondSeed
            position = -1
            inSecondBlock = true
        }
    }

    /**
     * The slot comes from first XOR key XOR indexMask, kept to 16 bits; the second-pass keys come
     * from second XOR key. Only the first call per slot decodes, and later calls return the cache
     * whatever second and key they pass.
     */
    fun decode(first: Int, second: Int, key: Int): String {
        val slot = (first xor key xor indexMask) and 0xffff
        if (decoded[slot] == null) {
            // The !! throws if the slot was never filled by init, that is, if the slot is at or
            // beyond the number of strings unpacked but below count.
            val chars = packed[slot]!!.toCharArray()
            // The offset is chosen by the low byte of the packed first character, read before any
            // character is overwritten.
            val offset = offsetOf(chars[0].code and 0xff)
            val mixed = second xor key
            // Even positions use mixed's low byte and odd positions its second byte, each less the
            // offset and wrapped into 0..255: low byte 10 with offset 30 gives -20, then 236.
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Each character is XORed with its parity's key; that key then rotates right by three
            // within a byte and takes in the decoded character, so every output depends on the
            // characters before it.
            for (index in chars.indices) {
                if (index % 2 == 0) {
                    chars[index] = (chars[index].code xor evenKey).toChar()
                    // Example: key 236 rotates to 29 OR 128 = 157 before the XOR; the final mask
                    // keeps the key within one byte even for characters above 255.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                } else {
                    chars[index] = (chars[index].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                }
            }
            // Stored interned, so repeated lookups return the same String instance.
            decoded[slot] = String(chars).intern()
        }
        return decoded[slot]!!
    }
}

/**
 * Only indices 0..6 are ever passed, because init uses index % 7; the else branch covers 6.
 */
private fun modelCycleKey(index: Int): Int = when (index) {
    0 -> 19; 1 -> 37; 2 -> 121; 3 -> 96; 4 -> 91; 5 -> 42; else -> 119
}

/**
 * Per-position keys for printStrings; as with the other cycle-key functions, else handles index 6.
 */
private fun printCycleKey(index: Int): Int = when (index) {
    0 -> 86; 1 -> 121; 2 -> 63; 3 -> 111; 4 -> 107; 5 -> 105; else -> 4
}

/**
 * Per-position keys for marshallerStrings; index 5 and the else branch (index 6) give the same
 * value.
 */
private fun marshallerCycleKey(index: Int): Int = when (index) {
    0 -> 68; 1 -> 39; 2 -> 71; 3 -> 81; 4 -> 21; 5 -> 35; else -> 35
}

/**
 * A byte-indexed table: 0..254 are listed and else covers 255. decode masks its argument with
 * 0xff, so every lookup hits a defined entry.
 */
private fun modelOffset(index: Int): Int = when (index) {
    0 -> 189; 1 -> 60; 2 -> 160; 3 -> 48; 4 -> 218; 5 -> 130; 6 -> 51; 7 -> 113
    8 -> 112; 9 -> 63; 10 -> 7; 11 -> 191; 12 -> 76; 13 -> 232; 14 -> 185; 15 -> 56
    16 -> 115; 17 -> 36; 18 -> 240; 19 -> 146; 20 -> 212; 21 -> 118; 22 -> 71; 23 -> 201
    24 -> 210; 25 -> 99; 26 -> 162; 27 -> 147; 28 -> 82; 29 -> 17; 30 -> 224; 31 -> 243
    32 -> 252; 33 -> 135; 34 -> 41; 35 -> 235; 36 -> 155; 37 -> 178; 38 -> 123; 39 -> 46
    40 -> 69; 41 -> 244; 42 -> 108; 43 -> 137; 44 -> 22; 45 -> 169; 46 -> 154; 47 -> 207
    48 -> 55; 49 -> 0; 50 -> 70; 51 -> 78; 52 -> 179; 53 -> 21; 54 -> 215; 55 -> 234
    56 -> 42; 57 -> 238; 58 -> 233; 59 -> 94; 60 -> 141; 61 -> 165; 62 -> 95; 63 -> 129
    64 -> 40; 65 -> 16; 66 -> 171; 67 -> 44; 68 -> 242; 69 -> 57; 70 -> 220; 71 -> 225
    72 -> 181; 73 -> 15; 74 -> 152; 75 -> 188; 76 -> 239; 77 -> 114; 78 -> 105; 79 -> 33
    80 -> 124; 81 -> 20; 82 -> 107; 83 -> 142; 84 -> 80; 85 -> 248; 86 -> 254; 87 -> 72
    88 -> 87; 89 -> 131; 90 -> 143; 91 -> 85; 92 -> 156; 93 -> 2; 94 -> 253; 95 -> 61
    96 -> 18; 97 -> 151; 98 -> 192; 99 -> 211; 100 -> 145; 101 -> 223; 102 -> 65; 103 -> 134
    104 -> 241; 105 -> 222; 106 -> 19; 107 -> 177; 108 -> 136; 109 -> 30; 110 -> 144; 111 -> 157
    112 -> 122; 113 -> 230; 114 -> 109; 115 -> 216; 116 -> 190; 117 -> 127; 118 -> 54; 119 -> 150
    120 -> 34; 121 -> 92; 122 -> 176; 123 -> 166; 124 -> 183; 125 -> 47; 126 -> 39; 127 -> 236
    128 -> 138; 129 -> 167; 130 -> 89; 131 -> 170; 132 -> 66; 133 -> 102; 134 -> 84; 135 -> 199
    136 -> 227; 137 -> 163; 138 -> 217; 139 -> 91; 140 -> 4; 141 -> 35; 142 -> 161; 143 -> 187
    144 -> 251; 145 -> 148; 146 -> 153; 147 -> 226; 148 -> 184; 149 -> 197; 150 -> 26; 151 -> 77
    152 -> 237; 153 -> 204; 154 -> 168; 155 -> 100; 156 -> 174; 157 -> 11; 158 -> 50; 159 -> 158
    160 -> 73; 161 -> 110; 162 -> 140; 163 -> 6; 164 -> 28; 165 -> 106; 166 -> 75; 167 -> 132
    168 -> 172; 169 -> 116; 170 -> 1; 171 -> 79; 172 -> 231; 173 -> 196; 174 -> 255; 175 -> 3
    176 -> 205; 177 -> 59; 178 -> 128; 179 -> 159; 180 -> 198; 181 -> 9; 182 -> 193; 183 -> 83
    184 -> 180; 185 -> 38; 186 -> 111; 187 -> 98; 188 -> 202; 189 -> 214; 190 -> 133; 191 -> 88
    192 -> 27; 193 -> 97; 194 -> 23; 195 -> 101; 196 -> 125; 197 -> 182; 198 -> 58; 199 -> 117
    200 -> 219; 201 -> 203; 202 -> 194; 203 -> 74; 204 -> 43; 205 -> 250; 206 -> 81; 207 -> 24
    208 -> 139; 209 -> 37; 210 -> 209; 211 -> 52; 212 -> 5; 213 -> 119; 214 -> 149; 215 -> 186
    216 -> 13; 217 -> 86; 218 -> 200; 219 -> 247; 220 -> 53; 221 -> 14; 222 -> 25; 223 -> 221
    224 -> 120; 225 -> 29; 226 -> 249; 227 -> 104; 228 -> 12; 229 -> 45; 230 -> 31; 231 -> 164
    232 -> 246; 233 -> 126; 234 -> 213; 235 -> 49; 236 -> 62; 237 -> 228; 238 -> 96; 239 -> 245
    240 -> 64; 241 -> 206; 242 -> 68; 243 -> 208; 244 -> 10; 245 -> 175; 246 -> 32; 247 -> 229
    248 -> 67; 249 -> 121; 250 -> 195; 251 -> 103; 252 -> 93; 253 -> 8; 254 -> 90; else -> 173
}

/**
 * Offset table for printStrings, with the same byte-indexed layout, where else stands for index
 * 255.
 */
private fun printOffset(index: Int): Int = when (index) {
    0 -> 9; 1 -> 6; 2 -> 243; 3 -> 245; 4 -> 231; 5 -> 40; 6 -> 158; 7 -> 78
    8 -> 246; 9 -> 202; 10 -> 111; 11 -> 141; 12 -> 114; 13 -> 18; 14 -> 39; 15 -> 228
    16 -> 198; 17 -> 71; 18 -> 65; 19 -> 204; 20 -> 225; 21 -> 68; 22 -> 36; 23 -> 238
    24 -> 192; 25 -> 138; 26 -> 110; 27 -> 38; 28 -> 165; 29 -> 211; 30 -> 22; 31 -> 77
    32 -> 176; 33 -> 210; 34 -> 205; 35 -> 70; 36 -> 7; 37 -> 230; 38 -> 144; 39 -> 185
    40 -> 126; 41 -> 57; 42 -> 75; 43 -> 121; 44 -> 53; 45 -> 232; 46 -> 227; 47 -> 207
    48 -> 5; 49 -> 10; 50 -> 103; 51 -> 101; 52 -> 180; 53 -> 135; 54 -> 100; 55 -> 116
    56 -> 112; 57 -> 54; 58 -> 60; 59 -> 168; 60 -> 28; 61 -> 140; 62 -> 47; 63 -> 149
    64 -> 224; 65 -> 214; 66 -> 113; 67 -> 240; 68 -> 89; 69 -> 93; 70 -> 217; 71 -> 226
    72 -> 3; 73 -> 254; 74 -> 50; 75 -> 62; 76 -> 233; 77 -> 44; 78 -> 219; 79 -> 73
    80 -> 130; 81 -> 160; 82 -> 106; 83 -> 216; 84 -> 187; 85 -> 33; 86 -> 107; 87 -> 91
    88 -> 171; 89 -> 255; 90 -> 59; 91 -> 85; 92 -> 0; 93 -> 146; 94 -> 72; 95 -> 252
    96 -> 247; 97 -> 182; 98 -> 64; 99 -> 184; 100 -> 20; 101 -> 244; 102 -> 17; 103 -> 104
    104 -> 19; 105 -> 83; 106 -> 119; 107 -> 213; 108 -> 46; 109 -> 94; 110 -> 120; 111 -> 177
    112 -> 212; 113 -> 45; 114 -> 49; 115 -> 156; 116 -> 98; 117 -> 169; 118 -> 137; 119 -> 66
    120 -> 242; 121 -> 96; 122 -> 109; 123 -> 197; 124 -> 128; 125 -> 108; 126 -> 86; 127 -> 74
    128 -> 125; 129 -> 21; 130 -> 35; 131 -> 196; 132 -> 61; 133 -> 95; 134 -> 133; 135 -> 145
    136 -> 15; 137 -> 170; 138 -> 132; 139 -> 115; 140 -> 55; 141 -> 14; 142 -> 154; 143 -> 105
    144 -> 42; 145 -> 58; 146 -> 239; 147 -> 142; 148 -> 164; 149 -> 82; 150 -> 129; 151 -> 139
    152 -> 199; 153 -> 43; 154 -> 30; 155 -> 90; 156 -> 4; 157 -> 195; 158 -> 215; 159 -> 236
    160 -> 166; 161 -> 76; 162 -> 27; 163 -> 178; 164 -> 150; 165 -> 152; 166 -> 32; 167 -> 175
    168 -> 79; 169 -> 148; 170 -> 56; 171 -> 241; 172 -> 167; 173 -> 209; 174 -> 161; 175 -> 155
    176 -> 183; 177 -> 201; 178 -> 251; 179 -> 235; 180 -> 157; 181 -> 173; 182 -> 229; 183 -> 237
    184 -> 16; 185 -> 136; 186 -> 190; 187 -> 23; 188 -> 248; 189 -> 194; 190 -> 253; 191 -> 80
    192 -> 162; 193 -> 124; 194 -> 186; 195 -> 151; 196 -> 11; 197 -> 8; 198 -> 234; 199 -> 250
    200 -> 191; 201 -> 87; 202 -> 147; 203 -> 48; 204 -> 69; 205 -> 218; 206 -> 92; 207 -> 122
    208 -> 63; 209 -> 13; 210 -> 31; 211 -> 51; 212 -> 102; 213 -> 188; 214 -> 181; 215 -> 174
    216 -> 179; 217 -> 131; 218 -> 88; 219 -> 134; 220 -> 163; 221 -> 249; 222 -> 203; 223 -> 99
    224 -> 84; 225 -> 2; 226 -> 223; 227 -> 52; 228 -> 193; 229 -> 26; 230 -> 221; 231 -> 41
    232 -> 206; 233 -> 189; 234 -> 222; 235 -> 29; 236 -> 118; 237 -> 220; 238 -> 12; 239 -> 81
    240 -> 208; 241 -> 127; 242 -> 153; 243 -> 37; 244 -> 34; 245 -> 172; 246 -> 143; 247 -> 25
    248 -> 159; 249 -> 24; 250 -> 97; 251 -> 200; 252 -> 67; 253 -> 123; 254 -> 117; else -> 1
}

/**
 * Offset table for marshallerStrings, laid out the same way: entries 0..254 are explicit and else
 * covers 255.
 */
private fun marshallerOffset(index: Int): Int = when (index) {
    0 -> 27; 1 -> 20; 2 -> 208; 3 -> 89; 4 -> 221; 5 -> 225; 6 -> 32; 7 -> 168
    8 -> 207; 9 -> 88; 10 -> 13; 11 -> 231; 12 -> 226; 13 -> 198; 14 -> 158; 15 -> 69
    16 -> 86; 17 -> 248; 18 -> 164; 19 -> 6; 20 -> 174; 21 -> 235; 22 -> 134; 23 -> 22
    24 -> 233; 25 -> 200; 26 -> 116; 27 -> 18; 28 -> 197; 29 -> 185; 30 -> 26; 31 -> 101
    32 -> 228; 33 -> 181; 34 -> 127; 35 -> 242; 36 -> 107; 37 -> 83; 38 -> 130; 39 -> 48
    40 -> 73; 41 -> 119; 42 -> 204; 43 -> 31; 44 -> 103; 45 -> 10; 46 -> 137; 47 -> 122
    48 -> 179; 49 -> 108; 50 -> 80; 51 -> 12; 52 -> 252; 53 -> 232; 54 -> 92; 55 -> 91
    56 -> 110; 57 -> 102; 58 -> 70; 59 -> 9; 60 -> 195; 61 -> 61; 62 -> 239; 63 -> 206
    64 -> 45; 65 -> 224; 66 -> 21; 67 -> 40; 68 -> 163; 69 -> 157; 70 -> 217; 71 -> 186
    72 -> 16; 73 -> 49; 74 -> 34; 75 -> 54; 76 -> 171; 77 -> 147; 78 -> 169; 79 -> 11
    80 -> 136; 81 -> 133; 82 -> 124; 83 -> 19; 84 -> 145; 85 -> 202; 86 -> 151; 87 -> 219
    88 -> 175; 89 -> 123; 90 -> 56; 91 -> 93; 92 -> 5; 93 -> 223; 94 -> 81; 95 -> 211
    96 -> 154; 97 -> 78; 98 -> 172; 99 -> 0; 100 -> 143; 101 -> 214; 102 -> 165; 103 -> 63
    104 -> 58; 105 -> 87; 106 -> 90; 107 -> 53; 108 -> 192; 109 -> 152; 110 -> 183; 111 -> 216
    112 -> 117; 113 -> 114; 114 -> 218; 115 -> 104; 116 -> 234; 117 -> 76; 118 -> 142; 119 -> 25
    120 -> 36; 121 -> 253; 122 -> 201; 123 -> 95; 124 -> 190; 125 -> 111; 126 -> 121; 127 -> 65
    128 -> 4; 129 -> 115; 130 -> 236; 131 -> 99; 132 -> 167; 133 -> 3; 134 -> 191; 135 -> 23
    136 -> 245; 137 -> 159; 138 -> 82; 139 -> 189; 140 -> 59; 141 -> 15; 142 -> 166; 143 -> 71
    144 -> 106; 145 -> 205; 146 -> 129; 147 -> 138; 148 -> 41; 149 -> 39; 150 -> 109; 151 -> 126
    152 -> 173; 153 -> 2; 154 -> 188; 155 -> 38; 156 -> 64; 157 -> 112; 158 -> 199; 159 -> 162
    160 -> 182; 161 -> 77; 162 -> 229; 163 -> 75; 164 -> 51; 165 -> 42; 166 -> 94; 167 -> 237
    168 -> 161; 169 -> 153; 170 -> 60; 171 -> 212; 172 -> 160; 173 -> 209; 174 -> 230; 175 -> 44
    176 -> 215; 177 -> 29; 178 -> 24; 179 -> 52; 180 -> 241; 181 -> 105; 182 -> 249; 183 -> 35
    184 -> 14; 185 -> 255; 186 -> 120; 187 -> 131; 188 -> 243; 189 -> 213; 190 -> 155; 191 -> 176
    192 -> 72; 193 -> 227; 194 -> 196; 195 -> 177; 196 -> 128; 197 -> 37; 198 -> 1; 199 -> 118
    200 -> 132; 201 -> 220; 202 -> 47; 203 -> 156; 204 -> 7; 205 -> 187; 206 -> 148; 207 -> 149
    208 -> 251; 209 -> 146; 210 -> 100; 211 -> 113; 212 -> 184; 213 -> 250; 214 -> 238; 215 -> 246
    216 -> 43; 217 -> 28; 218 -> 57; 219 -> 144; 220 -> 139; 221 -> 150; 222 -> 67; 223 -> 66
    224 -> 244; 225 -> 84; 226 -> 141; 227 -> 180; 228 -> 17; 229 -> 33; 230 -> 125; 231 -> 222
    232 -> 74; 233 -> 178; 234 -> 30; 235 -> 55; 236 -> 203; 237 -> 8; 238 -> 247; 239 -> 79
    240 -> 98; 241 -> 240; 242 -> 140; 243 -> 194; 244 -> 170; 245 -> 96; 246 -> 210; 247 -> 193
    248 -> 68; 249 -> 50; 250 -> 254; 251 -> 135; 252 -> 85; 253 -> 97; 254 -> 62; else -> 46
}
