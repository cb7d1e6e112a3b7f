/*
 * Contract for turning a raw field value and unit into output.
 */
package com.pelridex.capacitor

interface IOutputParserConverter {
    fun convert(value: Any, unit: String?) : Pair<Any,String?>
}
