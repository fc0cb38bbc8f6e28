// Stand-in for JetBrains' rd framework: intern ids and an intern root, with only the members
// that the models call.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot

@JvmInline
value class InternId(val value: Int) {
    val isValid: Boolean get() = value >= 0
}

fun AbstractBuffer.readInternId(): InternId = InternId(readInt())
fun AbstractBuffer.writeInternId(id: InternId) = writeInt(id.value)

// Gives the same value the same id, and the value back for its id.
class InternRoot : IInternRoot {
    private val values = ArrayList<Any>()
    private val ids = HashMap<Any, InternId>()

    override fun intern(value: Any): InternId = ids.getOrPut(value) {
        values.add(value)
        InternId(values.size - 1)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> unIntern(id: InternId): T = values[id.value] as T
}
