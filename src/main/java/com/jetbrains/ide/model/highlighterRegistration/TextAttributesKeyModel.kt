package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.IAbstractDeclaration

// Its concrete kinds belong to the library's caller, who registers their marshallers.
abstract class TextAttributesKeyModel {
    companion object : IAbstractDeclaration<TextAttributesKeyModel>
}
