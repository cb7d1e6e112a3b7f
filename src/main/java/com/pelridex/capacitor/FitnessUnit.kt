/*
 * Reads one field of a Google Fit DataPoint by the field's format and passes the value and this
 * unit to the parser, pass-through by default.
 */
package com.pelridex.capacitor

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.Field

data class FitnessUnit(val field: Field, val unit: String, val format: String,
                       val parser: IOutputParserConverter = DefaultOutputParser) {
    fun evalDataPoint(dataPoint: DataPoint): Pair<Any, String?> {
        val value : Any = when  (field.format) {
            Field.FORMAT_INT32 -> dataPoint.getValue(field).asInt()
            Field.FORMAT_FLOAT -> dataPoint.getValue(field).asFloat()
            Field.FORMAT_STRING -> dataPoint.getValue(field).asString()
            else -> "n/a"
        }
        return parser.convert(value, unit)
    }
}
