/*
 * Lists the four kinds of change a diff highlighter's type can name.
 */
package com.jetbrains.rd.ide.model

enum class DiffMarkerType {
    INSERTED,
    DELETED,
    MODIFIED,
    CONFLICT
}
