// Stand-in for JetBrains' rd framework: the printer behind the models' print and toString,
// with only the members that the models call.
package com.jetbrains.rd.util.string

class PrettyPrinter {
    private val text = StringBuilder()
    private var lineBreak = "\n"
    private var indentStep = "  "
    private var depth = 0
    private var atLineStart = true

    fun print(value: String) {
        if (atLineStart) text.append(indentStep.repeat(depth))
        text.append(value)
        atLineStart = false
    }

    fun println(value: String) {
        print(value)
        println()
    }

    fun println() {
        text.append(lineBreak)
        atLineStart = true
    }

    fun indent(block: PrettyPrinter.() -> Unit) {
        depth++
        block()
        depth--
    }

    // Line breaks print as one space, and lines are not indented.
    fun singleLine(): PrettyPrinter = apply {
        lineBreak = " "
        indentStep = ""
    }

    override fun toString(): String = text.toString()
}

fun Any?.print(printer: PrettyPrinter) = printer.print(toString())
