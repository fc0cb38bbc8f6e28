// Stand-in for JetBrains' rd framework: the buffer that the models' marshallers read and write,
// with only the members that the models call.
package com.jetbrains.rd.framework

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream

abstract class AbstractBuffer {
    abstract fun readInt(): Int
    abstract fun writeInt(value: Int)
    abstract fun readLong(): Long
    abstract fun writeLong(value: Long)
    abstract fun readBoolean(): Boolean
    abstract fun writeBoolean(value: Boolean)
    abstract fun readString(): String
    abstract fun writeString(value: String)
}

// An in-memory buffer: what is written is read back from the start, in order.
class InMemoryBuffer : AbstractBuffer() {
    private val bytes = object : ByteArrayOutputStream() {
        private var readPosition = 0
        fun next(): Int = if (readPosition < count) buf[readPosition++].toInt() and 0xff else -1
    }
    private val output = DataOutputStream(bytes)
    private val input = DataInputStream(object : InputStream() {
        override fun read(): Int = bytes.next()
    })

    override fun readInt(): Int = input.readInt()
    override fun writeInt(value: Int) = output.writeInt(value)
    override fun readLong(): Long = input.readLong()
    override fun writeLong(value: Long) = output.writeLong(value)
    override fun readBoolean(): Boolean = input.readBoolean()
    override fun writeBoolean(value: Boolean) = output.writeBoolean(value)
    override fun readString(): String = String(ByteArray(readInt()).also(input::readFully), Charsets.UTF_8)
    override fun writeString(value: String) {
        val encoded = value.toByteArray(Charsets.UTF_8)
        writeInt(encoded.size)
        output.write(encoded)
    }
}

fun AbstractBuffer.readBool(): Boolean = readBoolean()
fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)

// An enum travels as its ordinal.
inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]
fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)

// A nullable value travels as a presence flag, then the value when there is one.
inline fun <T : Any> AbstractBuffer.readNullable(inner: () -> T): T? = if (readBoolean()) inner() else null
fun <T : Any> AbstractBuffer.writeNullable(value: T?, writer: (T) -> Unit) {
    writeBoolean(value != null)
    if (value != null) writer(value)
}
