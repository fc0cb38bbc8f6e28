/*
 * Serializes and deserializes a diff inner-mark highlighter model over an rd protocol buffer, and
 * gives it value equality, hashing and pretty-printing. The companion marshaller writes the
 * thirteen fields in one fixed order and reads them back in that same order, so the two methods
 * must change together. The text attributes key and the properties can travel as intern ids when
 * the serialization context has an intern root registered under a looked-up name; otherwise the
 * full value is sent. Every name used as an intern-root key or printed label comes from packed
 * tables that unpackStrings fills at initialization and lookupString decodes and caches on first
 * use.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Declares no state of its own: every constructor argument is forwarded unchanged to
 * DiffMarkHighlighterModel, and the members below read those inherited properties.
 */
class DiffInnerMarkHighlighterModel(
    type: DiffMarkerType,
    layer: Int,
    isExactRange: Boolean,
    documentVersion: AbstractDocumentVersion,
    isGreedyToLeft: Boolean,
    isGreedyToRight: Boolean,
    isThinErrorStripeMark: Boolean,
    textToHighlight: String?,
    textAttributesKey: com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel?,
    id: Long,
    properties: com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties,
    start: Int,
    end: Int
) : DiffMarkHighlighterModel(type, layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end) {
    
    /**
     * The companion object implements IMarshaller, so the class object itself serves as the
     * serializer for this type.
     */
    companion object : com.jetbrains.rd.framework.IMarshaller<DiffInnerMarkHighlighterModel> {
        override val _type: KClass<DiffInnerMarkHighlighterModel> = DiffInnerMarkHighlighterModel::class

        // Packed string tables of the model and of the marshaller; entries are decoded on first use.
        private val modelStrings = unpackStrings(5, "0<#6l'\u0010\u001f\u000f)\u0019\u00c1\u00bfj\u0013(\u00fa\u00d3\u00c4\u0093(\u00ec\u00c9\u00f2G\u007f\u009b\u00ff\u00b5\u00a3\u00ff\u00ae\u00bd\u00f9\u00a12\u0013\u00e6\u00f9", 7, 62, "\u0015\u0019\u0006\u0013I\u00025\u0015\u0019\u0006\u0013I\u00025\u0015\u0001\u0015\u0001\u0015", 15, 27, intArrayOf(118, 122, 101, 112, 42, 97, 86))
        /**
         * Holds one decoded string per slot of modelStrings, with the same five indices; a slot
         * stays null until its first lookup.
         */
        private val modelStringCache = arrayOfNulls<String>(5)
        /**
         * Indexed by the low byte of a packed entry's first character, so it needs all 256 slots.
         */
        private val modelSeeds = intArrayOf(
            107, 241, 34, 159, 113, 64, 248, 146, 172, 6, 194, 105, 28, 198, 48, 155,
            163, 170, 207, 174, 119, 117, 87, 52, 173, 95, 97, 255, 99, 1, 253, 23,
            106, 127, 188, 222, 151, 129, 9, 216, 137, 231, 164, 145, 237, 125, 15, 138,
            74, 143, 165, 156, 40, 128, 86, 249, 219, 157, 243, 49, 77, 90, 148, 199,
            38, 110, 195, 140, 68, 247, 209, 57, 27, 149, 112, 123, 158, 65, 89, 43,
            177, 161, 221, 66, 75, 233, 47, 223, 10, 102, 2, 85, 201, 251, 217, 244,
            235, 180, 53, 197, 179, 224, 94, 22, 200, 211, 162, 63, 193, 33, 46, 202,
            3, 238, 141, 25, 45, 230, 184, 80, 98, 111, 11, 18, 69, 208, 71, 51,
            144, 37, 192, 133, 91, 189, 109, 114, 88, 147, 154, 92, 5, 126, 13, 20,
            240, 50, 134, 250, 203, 242, 32, 183, 79, 76, 96, 30, 42, 210, 130, 186,
            226, 234, 142, 254, 58, 17, 213, 171, 229, 245, 70, 153, 206, 191, 82, 167,
            132, 204, 196, 136, 187, 178, 72, 227, 78, 36, 61, 220, 19, 135, 124, 4,
            239, 104, 73, 139, 176, 212, 181, 182, 60, 118, 152, 35, 232, 21, 122, 84,
            228, 166, 12, 108, 215, 62, 100, 205, 160, 185, 225, 8, 168, 14, 39, 218,
            252, 120, 93, 0, 81, 190, 31, 150, 83, 44, 7, 116, 55, 169, 131, 214,
            236, 41, 59, 16, 121, 246, 103, 115, 175, 101, 67, 54, 26, 29, 24, 56
        )

        private val marshallerStrings = unpackStrings(9, ";xb", 3, 101, "d'=H\u0005z\u0001d\u0001d\u0008\u0005\u0090S\u0081R\u00ad\u000f\u008a\u00081\u00c7\u00d5k\u0082\u00f0\u0015!\u0001d\u0001d\u0001d", 6, 58, intArrayOf(38, 101, 127, 10, 71, 56, 61))
        /**
         * Per-index cache for marshallerStrings, sized to its nine entries.
         */
        private val marshallerStringCache = arrayOfNulls<String>(9)
        /**
         * Seed table for the marshaller strings, read the same way as modelSeeds.
         */
        private val marshallerSeeds = intArrayOf(
            235, 197, 42, 201, 97, 85, 204, 157, 8, 73, 185, 243, 184, 127, 207, 93,
            48, 218, 168, 252, 142, 17, 226, 99, 110, 181, 220, 116, 87, 12, 50, 199,
            217, 163, 192, 109, 205, 253, 6, 75, 107, 55, 0, 111, 198, 105, 4, 39,
            72, 160, 186, 190, 44, 149, 141, 90, 62, 147, 208, 49, 25, 233, 250, 36,
            41, 32, 83, 122, 173, 51, 130, 215, 174, 53, 165, 212, 188, 103, 31, 13,
            214, 114, 40, 21, 183, 138, 123, 128, 237, 47, 89, 251, 2, 84, 171, 146,
            150, 108, 216, 195, 30, 206, 137, 74, 244, 15, 61, 229, 176, 57, 227, 45,
            236, 28, 151, 100, 167, 59, 35, 143, 67, 113, 196, 5, 33, 68, 24, 71,
            140, 240, 194, 153, 202, 80, 182, 14, 248, 46, 239, 187, 126, 234, 172, 178,
            96, 238, 247, 155, 219, 52, 179, 213, 43, 82, 193, 101, 69, 3, 158, 10,
            60, 144, 81, 22, 223, 232, 134, 86, 125, 29, 1, 121, 177, 76, 27, 26,
            211, 222, 145, 115, 34, 230, 224, 63, 132, 254, 242, 98, 124, 18, 152, 65,
            200, 56, 191, 77, 95, 169, 38, 92, 70, 129, 135, 106, 23, 118, 210, 255,
            133, 139, 175, 241, 246, 112, 58, 148, 88, 166, 7, 91, 16, 189, 249, 228,
            156, 102, 225, 119, 20, 231, 19, 37, 120, 161, 54, 78, 203, 136, 180, 94,
            9, 66, 209, 79, 154, 117, 245, 64, 221, 170, 104, 164, 162, 131, 11, 159
        )

        /**
         * Forwards to lookupString with the model table, cache, seeds and selector mask; selector,
         * salt and key must be passed exactly as the call sites give them.
         */
        private fun modelString(selector: Int, salt: Int, key: Int): String =
            lookupString(modelStrings, modelStringCache, modelSeeds, 0xffffeb2d.toInt(), selector, salt, key)

        /**
         * Same as modelString, but over the marshaller tables and a different selector mask.
         */
        private fun marshallerString(selector: Int, salt: Int, key: Int): String =
            lookupString(marshallerStrings, marshallerStringCache, marshallerSeeds, 0xffffff9c.toInt(), selector, salt, key)
        
        /**
         * Reads the fields in exactly the order that write emits them; any reordering misaligns
         * every later field in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffInnerMarkHighlighterModel {
            // Only the low 32 bits of this constant reach the lookups, through toInt.
            val stringKey = 60032421279328L
            val type = buffer.readEnum<DiffMarkerType>()
            val layer = buffer.readInt()
            val isExactRange = buffer.readBool()
            // Read polymorphically, so the stream carries the concrete subtype's identity ahead of
            // its data.
            val documentVersion = ctx.serializers.readPolymorphic<AbstractDocumentVersion>(ctx, buffer, AbstractDocumentVersion)
            val isGreedyToLeft = buffer.readBool()
            val isGreedyToRight = buffer.readBool()
            val isThinErrorStripeMark = buffer.readBool()
            // readNullable first reads a presence flag; the string follows only when the flag is
            // set.
            val textToHighlight = buffer.readNullable { buffer.readString() }
            val textAttributesKey = buffer.readNullable {
                // Interned values are read by id when an intern root is registered for the key
                val internRoot = ctx.internRoots[marshallerString(-1663409370 - -26322, 1663409370 - 22588, stringKey.toInt())]
                // With no root, the stream holds the polymorphic value directly, with no id in
                // front of it.
                if (internRoot == null) {
                    ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel)
                } else {
                    // With a root, an intern id comes first; an invalid id means the full value
                    // follows inline instead of being fetched from the root.
                    val internId = buffer.readInternId()
                    if (internId.isValid) internRoot.unIntern<TextAttributesKeyModel>(internId)
                    else ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel)
                }
            }
            val id = buffer.readLong()
            // The properties root is looked up under a different selector than the text attributes
            // key root, so the two can be registered separately.
            val propertiesRoot = ctx.internRoots[marshallerString(-1663409370 - -26323, 1663409370 - 14164, stringKey.toInt())]
            // Mirrors the writer: a missing root means a plain value, and an id that is not valid
            // means a plain value comes after it.
            val properties = if (propertiesRoot == null) {
                HighlighterProperties.read(ctx, buffer)
            } else {
                val internId = buffer.readInternId()
                if (internId.isValid) propertiesRoot.unIntern<HighlighterProperties>(internId)
                else HighlighterProperties.read(ctx, buffer)
            }
            val start = buffer.readInt()
            val end = buffer.readInt()
            // The argument order must match the constructor's parameter order, which differs from
            // no read step here but is easy to break when adding a field.
            return DiffInnerMarkHighlighterModel(type, layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight, textAttributesKey, id, properties, start, end)
        }
        
        /**
         * Emits the fields in the order that read consumes them: enum, layer, range flag,
         * polymorphic document version, three flags, nullable text, nullable key, id, properties,
         * start, end.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffInnerMarkHighlighterModel)  {
            val stringKey = 40761036091028L
            buffer.writeEnum(value.type)
            buffer.writeInt(value.layer)
            buffer.writeBool(value.isExactRange)
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentVersion)
            buffer.writeBool(value.isGreedyToLeft)
            buffer.writeBool(value.isGreedyToRight)
            buffer.writeBool(value.isThinErrorStripeMark)
            // writeNullable emits a presence flag and hands non-null values to the closure.
            buffer.writeNullable(value.textToHighlight, TextToHighlightWriteClosure(buffer))
            buffer.writeNullable(value.textAttributesKey, TextAttributesKeyWriteClosure(ctx, buffer))
            buffer.writeLong(value.id)
            // Properties are written as an intern id when an intern root is registered for the key
            val propertiesRoot = ctx.internRoots[marshallerString(-1796445420 - 6663, 1796445420 + 26758, stringKey.toInt())]
            if (propertiesRoot == null) {
                HighlighterProperties.write(ctx, buffer, value.properties)
            } else {
                // The id returned by intern decides the wire form for this value, so it is written
                // before any fallback data.
                val internId = propertiesRoot.intern(value.properties)
                buffer.writeInternId(internId)
                // An invalid id tells the reader to expect the full value next, so only then is
                // the value also written.
                if (!internId.isValid) HighlighterProperties.write(ctx, buffer, value.properties)
            }
            // Start and end go last; read takes them last, after the properties block.
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
        }
    }
    /**
     * Compares all thirteen properties; the exact class check means a plain
     * DiffMarkHighlighterModel with equal fields is never equal to this subclass.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as DiffInnerMarkHighlighterModel
        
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
    //hash code trait
    override fun hashCode(): Int  {
        // Folds each field's hash into a running total multiplied by 31, in field order; Int
        // overflow simply wraps. For example, if every field hashed to 0 except end = 5, the
        // result is 5.
        var __r = 0
        __r = __r*31 + type.hashCode()
        __r = __r*31 + layer.hashCode()
        __r = __r*31 + isExactRange.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        __r = __r*31 + isGreedyToLeft.hashCode()
        __r = __r*31 + isGreedyToRight.hashCode()
        __r = __r*31 + isThinErrorStripeMark.hashCode()
        // A null textToHighlight contributes 0 through Kotlin's nullable hashCode.
        __r = __r*31 + textToHighlight.hashCode()
        __r = __r*31 + textAttributesKey.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + properties.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        val stringKey = 69450065267358L
        // Prints a decoded header line, then one indented label and value line per field, in the
        // same order as the wire format.
        printer.println(modelString(-444065160 - 30918, 444065160 + 37402, stringKey.toInt()))
        printer.indent {
            // Each label uses the same low 32 bits of labelKey, with a selector that steps down by
            // one per field to pick a different table slot.
            val labelKey = 65559261845157L
            print(PrintLabels.get(-881052540 - -2570, 881052540 + 4208, labelKey.toInt())); type.print(printer); println()
            print(PrintLabels.get(-881052540 - -2569, -881052540 - -5647, labelKey.toInt())); layer.print(printer); println()
            print(PrintLabels.get(-881052540 - -2568, -881052540 - -7068, labelKey.toInt())); isExactRange.print(printer); println()
            print(PrintLabels.get(-881052540 - -2567, -881052540 - 2772, labelKey.toInt())); documentVersion.print(printer); println()
            print(PrintLabels.get(-881052540 - -2566, 881052540 + 8934, labelKey.toInt())); isGreedyToLeft.print(printer); println()
            print(PrintLabels.get(-881052540 - -2565, 881052540 - 530, labelKey.toInt())); isGreedyToRight.print(printer); println()
            print(PrintLabels.get(-881052540 - -2564, 881052540 - 12505, labelKey.toInt())); isThinErrorStripeMark.print(printer); println()
            print(PrintLabels.get(-881052540 - -2563, -881052540 - -11488, labelKey.toInt())); textToHighlight.print(printer); println()
            print(PrintLabels.get(-881052540 - -2562, -881052540 - -222, labelKey.toInt())); textAttributesKey.print(printer); println()
            print(PrintLabels.get(-881052540 - -2561, 881052540 + 10782, labelKey.toInt())); id.print(printer); println()
            print(PrintLabels.get(-881052540 - -2560, 881052540 - 8036, labelKey.toInt())); properties.print(printer); println()
            print(PrintLabels.get(-881052540 - -2559, -881052540 - -14660, labelKey.toInt())); start.print(printer); println()
            print(PrintLabels.get(-881052540 - -2558, 881052540 + 5026, labelKey.toInt())); end.print(printer); println()
        }
        printer.print("")
    }
    override fun toString(): String  {
        // singleLine keeps toString output on one line instead of using the indented layout from
        // print.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

// Packed field labels used by print; decoded on first use.
private object PrintLabels {
    /**
     * Holds fourteen packed labels; these are unmasked and interned when the object is first
     * touched, and fully decoded only when get is called.
     */
    private val strings = unpackStrings(14, "^\u0001:Sgf\u0011^\u0001\u0007e;\u00a0P\u001d\u0085-", 9, 91, "<\u00c0\u00ffR\u00ea\u00be\u00b0P\u000fLJhN\u00b0\u00c0\u00c3\u00c6\u00d1Nr>\u00f8\u00df\u0098\u0012\u001d\u0013\u00c8\u00f7J]\u000b\u0095\u00a6\u00cdX2C\u00d8\u00c1\u008bF\u0017\u0011X\u00ce\u00e8\u00d4\u00e6\u00de\u009d\u00e8=\u00c4WNT\u0098\u0083\u00e6\u0094\u0012z\u008f\u00ac\u00fcn\u00db\u008cH\u001f\u00d0\u000d\u00c0\u00c3\u00d8\u0004l\u00a7\u00eb\u0018\u0016\u00a92\"\u00c0R\u00f5\u0018\u0013\u00b0N\u00f6\u009cy\u0083Q\u00b1{\u00af\u00e4?\u0003\u00ee\u0084\u0012>\u00ba\u00a5\u0088\u00a6\u0099\u00ae[\u00c1\u00a7\u00bd\u00c9,\u00f9\u00f9H\u0018o\u0014o\u00c5\u008fg\u00f6\u007f/\u00e4D\"\u00db/\u00d8\u0080\u001aZ\u00f8\u00c0E\u0001\u0005q\u007f\u00aaX`\u000d>\u00ee6\u00f3\u0010oS;\u00c7\u00b0s\u0007w\u0008\u0008\"\u009d\u00ae\u00bb\u00d4\\\u001d\u0006&\u00e0\u0089\u00fd\u00d5\u00a6", 8, 121, intArrayOf(125, 34, 25, 112, 68, 69, 50))
    /**
     * Per-index cache for decoded labels, aligned with strings.
     */
    private val cache = arrayOfNulls<String>(14)
    private val seeds = intArrayOf(
        174, 209, 229, 24, 150, 49, 169, 123, 34, 75, 204, 48, 238, 225, 205, 25,
        22, 157, 139, 10, 221, 165, 99, 247, 97, 152, 245, 156, 32, 79, 7, 199,
        232, 103, 116, 107, 173, 137, 223, 210, 41, 52, 78, 218, 140, 241, 43, 84,
        64, 242, 246, 195, 237, 212, 109, 40, 226, 44, 115, 236, 39, 196, 215, 42,
        28, 187, 59, 18, 94, 111, 89, 47, 100, 12, 11, 160, 56, 239, 117, 16,
        66, 186, 191, 216, 201, 121, 51, 127, 82, 122, 55, 65, 146, 62, 167, 91,
        189, 200, 119, 130, 92, 202, 69, 252, 255, 57, 170, 168, 183, 251, 244, 60,
        113, 0, 68, 106, 176, 35, 9, 114, 112, 105, 134, 96, 77, 19, 184, 90,
        45, 163, 54, 23, 240, 17, 81, 135, 27, 108, 85, 194, 177, 231, 13, 161,
        180, 124, 71, 155, 228, 102, 88, 132, 142, 249, 227, 143, 230, 72, 179, 185,
        2, 4, 38, 164, 172, 253, 213, 93, 145, 147, 61, 211, 217, 83, 30, 20,
        53, 125, 153, 74, 46, 67, 50, 33, 1, 118, 138, 193, 21, 129, 104, 131,
        8, 95, 159, 188, 208, 86, 36, 101, 181, 166, 144, 126, 141, 192, 198, 73,
        29, 175, 250, 3, 158, 178, 224, 70, 87, 63, 15, 133, 5, 220, 136, 203,
        110, 248, 148, 234, 31, 214, 154, 162, 6, 197, 76, 80, 235, 26, 219, 190,
        222, 37, 149, 182, 98, 254, 207, 206, 151, 233, 58, 243, 14, 171, 120, 128
    )

    /**
     * Same lookup scheme as the companion's helpers, using this object's own tables and selector
     * mask.
     */
    fun get(selector: Int, salt: Int, key: Int): String =
        lookupString(strings, cache, seeds, 0xffffa82a.toInt(), selector, salt, key)
}

// Splits both payloads into length-prefixed chunks and unmasks each chunk with its payload key.
private fun unpackStrings(
    count: Int,
    firstPayload: String, firstChunkLength: Int, firstKey: Int,
    secondPayload: String, secondChunkLength: Int, secondKey: Int,
    mask: IntArray
): Array<String?> {
    // count must be at least the total number of chunks in both payloads, or storing a chunk
    // overflows the array.
    val strings = arrayOfNulls<String>(count)
    // The first payload fills slots from index 0; the returned index tells the second payload
    // where to continue.
    val next = unpackPayload(strings, 0, firstPayload, firstChunkLength, firstKey, mask)
    unpackPayload(strings, next, secondPayload, secondChunkLength, secondKey, mask)
    return strings
}

/**
 * The first chunk's length is passed in; each later chunk is preceded by one character whose code
 * is its length. Example: with firstChunkLength 3 on a 7-character payload, chars 0–2 form the
 * first chunk, char 3 gives the next length (say 3), chars 4–6 form the second chunk, and position
 * reaches 7, which ends the loop.
 */
private fun unpackPayload(strings: Array<String?>, start: Int, payload: String, firstChunkLength: Int, key: Int, mask: IntArray): Int {
    var next = start
    var chunkLength = firstChunkLength
    // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk, and
    // later lands just past each length character.
    var position = -1
    while (true) {
        position++
        val chars = payload.substring(position, position + chunkLength).toCharArray()
        var index = 0
        // The do-while touches chars[0] before testing the size, so every chunk length must be at
        // least one.
        do {
            // Each character is xored with the payload key mixed with the mask entry for its
            // position; the mask repeats every seven characters, which matches the seven-entry
            // arrays passed in here.
            chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
            index++
        } while (index < chars.size)
        strings[next++] = String(chars).intern()
        position += chunkLength
        // Returns the next free slot, which is where the following payload's chunks begin.
        if (position >= payload.length) return next
        chunkLength = payload[position].code
    }
}

// Decodes the selected packed string with two rolling keys (even and odd positions) and caches it.
private fun lookupString(
    packed: Array<String?>,
    cache: Array<String?>,
    seeds: IntArray,
    selectorMask: Int,
    selector: Int,
    salt: Int,
    key: Int
): String {
    // Only the low 16 bits select the slot, and that slot must exist in both packed and cache, or
    // the lookup throws.
    val index = (selector xor key xor selectorMask) and 0xffff
    // A cached string is returned without decoding again, so each slot is decoded at most once on
    // a single thread.
    cache[index]?.let { return it }
    val chars = packed[index]!!.toCharArray()
    // The seed is chosen from the first character before any decoding, because the loop below
    // overwrites it.
    val seed = seeds[chars[0].code and 0xff]
    val mixed = salt xor key
    // Negative differences wrap into 0–255. For example, a low byte of 10 with seed 200 gives
    // -190, which becomes 66.
    var evenKey = (mixed and 0xff) - seed
    if (evenKey < 0) {
        evenKey += 256
    }
    // The odd-position key starts from bits 8 to 15 of the mixed value, with the same seed and
    // wrap rule.
    var oddKey = ((mixed and 0xffff) ushr 8) - seed
    if (oddKey < 0) {
        oddKey += 256
    }
    for (position in chars.indices) {
        if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // Rotates the key right by three within a byte and mixes in the character just
            // decoded, since chars[position] was overwritten first. For example, key 66 after
            // decoding 'a' (97) becomes ((8 or 2112) xor 97) and 0xff = 41.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
    }
    // The decoded string is interned and stored, so later calls for this slot return the same
    // instance.
    val decoded = String(chars).intern()
    cache[index] = decoded
    return decoded
}
