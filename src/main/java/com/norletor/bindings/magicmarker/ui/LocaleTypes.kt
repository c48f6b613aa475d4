package com.norletor.bindings.magicmarker.ui

import com.norletor.commonframework.handwritingrecognition.HWRLocale

/** A language as the locale list shows it: its name and the id of its handwriting locale. */
data class LanguageInfoContainer(val displayedValue: String, val languageId: String)

/**
 * An entry of the language spinner: the shown name and the locale's tag. Entries sort by name; the
 * spinner shows toString().
 */
class ModelLanguageContainer private constructor(private val name: String, val languageTag: String?) : Comparable<ModelLanguageContainer> {
    override fun compareTo(other: ModelLanguageContainer) = name.compareTo(other.name)
    override fun equals(other: Any?) = other is ModelLanguageContainer && other.name == name && other.languageTag == languageTag
    override fun hashCode() = name.hashCode()
    override fun toString() = name

    companion object {
        @JvmStatic
        fun createModelContainer(name: String, languageTag: String?) = ModelLanguageContainer(name, languageTag)
    }
}

/** A change of the handwriting locale, kept so that a failed change can be undone. */
data class LocaleChangeData(val prevLocale: HWRLocale, val newLocale: HWRLocale)
