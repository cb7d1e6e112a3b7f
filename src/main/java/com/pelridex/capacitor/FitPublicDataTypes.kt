package com.pelridex.capacitor

import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field

/**
 * The Fit data types that the plugin reads, each with a unit for every field, in the data type's
 * field order. Millisecond durations are given in minutes.
 */
enum class FitPublicDataTypes(val dataType: DataType, vararg val units: FitnessUnit) {
    STEP_COUNT_DELTA(DataType.TYPE_STEP_COUNT_DELTA, FitnessUnit(Field.FIELD_STEPS, "count", "int32")),
    WEIGHT(DataType.TYPE_WEIGHT, FitnessUnit(Field.FIELD_WEIGHT, "kg", "float")),
    MOVE_MINUTES(DataType.TYPE_MOVE_MINUTES, FitnessUnit(Field.FIELD_DURATION, "ms", "int32", FromMsToMinOutputParser)),
    AGGREGATE_ACTIVITY_SUMMARY(
        DataType.AGGREGATE_ACTIVITY_SUMMARY,
        FitnessUnit(Field.FIELD_ACTIVITY, "activity", "int32"),
        FitnessUnit(Field.FIELD_DURATION, "ms", "int32", FromMsToMinOutputParser),
        FitnessUnit(Field.FIELD_NUM_SEGMENTS, "count", "int32")
    );

    companion object {
        /**
         * The unit of that field of that data type, or null when either is not listed.
         */
        fun find(dataType: DataType, field: Field): FitnessUnit? =
            values().firstOrNull { it.dataType == dataType }?.units?.firstOrNull { it.field == field }
    }
}
