/*
 * Checks that find gives the listed unit for a listed field and null for an unlisted one, and that
 * the activity summary's duration unit turns a point's milliseconds into whole minutes.
 */
package com.pelridex.capacitor

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FitPublicDataTypesTest {
    @Test
    fun findsTheUnitOfAFieldAndConvertsMillisecondsToWholeMinutes() {
        assertEquals("kg", FitPublicDataTypes.find(DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT)?.unit)
        assertNull(FitPublicDataTypes.find(DataType.TYPE_WEIGHT, Field.FIELD_STEPS))
        val point = DataPoint.builder(DataSource("app", DataType.AGGREGATE_ACTIVITY_SUMMARY))
            .setField(Field.FIELD_DURATION, 150_000).build()
        // units[1] is the duration unit in the enum's field order; 150000 ms is 2.5 minutes, and
        // the test expects 2.
        assertEquals(Pair(2, "minutes"), FitPublicDataTypes.AGGREGATE_ACTIVITY_SUMMARY.units[1].evalDataPoint(point))
    }
}
