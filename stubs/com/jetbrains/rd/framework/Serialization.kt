// Stand-in for JetBrains' rd framework: marshallers, the polymorphic serializers and the
// serialization context, with only the members that the models call.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.InternId
import kotlin.reflect.KClass

interface IMarshaller<T : Any> {
    val _type: KClass<T>
    fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

// The companion of an abstract model class, naming the type that readPolymorphic returns.
interface IAbstractDeclaration<T>

interface IInternRoot {
    fun intern(value: Any): InternId
    fun <T> unIntern(id: InternId): T
}

class SerializationCtx(val serializers: Serializers, val internRoots: Map<String, IInternRoot> = emptyMap())

// Writes a value as the name of its registered concrete class, then with that class's marshaller.
class Serializers {
    private val marshallers = HashMap<String, IMarshaller<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun register(marshaller: IMarshaller<*>) {
        marshallers[marshaller._type.java.name] = marshaller as IMarshaller<Any>
    }

    fun <T : Any> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
        val name = value::class.java.name
        buffer.writeString(name)
        marshallerOf(name).write(ctx, buffer, value)
    }

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, declaration: IAbstractDeclaration<T>): T =
        marshallerOf(buffer.readString()).read(ctx, buffer) as T

    private fun marshallerOf(name: String): IMarshaller<Any> =
        marshallers[name] ?: error("No marshaller registered for $name")
}
