/*
 * Supplies the pass-through converter, whose companion returns the value and unit unchanged.
 */
package com.pelridex.capacitor

open class DefaultOutputParser {
    /**
     * This is an object equivalent
     */
    companion object: IOutputParserConverter {
        @JvmStatic
        override fun convert(value: Any, unit: String?): Pair<Any, String?> {
            return Pair(value, unit)
        }
    }
}
