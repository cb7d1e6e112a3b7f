/*
 * Converts milliseconds to whole minutes by integer division and ignores the given unit: 125000
 * gives 125, then 2 "minutes".
 */
package com.pelridex.capacitor

class FromMsToMinOutputParser : DefaultOutputParser() {
    /**
     * This is an object equivalent
     */
    companion object : IOutputParserConverter {
        @JvmStatic
        override fun convert(value: Any, unit: String?): Pair<Any, String?> {
            return Pair((value as Int / 1000) / 60, "minutes")
        }
    }
}
