package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration

// Its concrete kinds belong to the library's caller, who registers their marshallers.
abstract class AbstractDocumentVersion {
    companion object : IAbstractDeclaration<AbstractDocumentVersion>
}
