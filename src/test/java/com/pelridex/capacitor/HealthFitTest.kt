/*
 * Drives the HealthFit plugin end to end under Robolectric through a Device, which hosts
 * MainActivity with its bridge and a People API server, sends JSON call lines and gives back
 * resolved or rejected results. Helpers build those lines: signIn puts a Google account on the
 * device and requests authorization, which Device settles by granting permissions and answering
 * sign-in screens. range spans one whole day, and point gives a window inside that day, so
 * inserted points fall inside every read or delete. Each test gets a fresh Device, and the @After
 * method destroys it unless the test already has.
 */
package com.pelridex.capacitor

import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType.TYPE_ACTIVITY_SEGMENT
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.pelridex.capacitor.example.Device
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The plugin's jobs, called through MainActivity and the Capacitor host as a web app calls them.
 */
@RunWith(RobolectricTestRunner::class)
class HealthFitTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with its own activity
     * and People API server.
     */
    private val device = Device()

    @After
    fun end() {
        // destroyingTheActivityDisposesRunningCalls destroys the activity itself, so this skips
        // running the lifecycle and stopping the server a second time.
        if (!device.activity.isDestroyed) device.destroy()
    }

    /**
     * options must be JSON object text; Device.run settles the call and gives up after ten
     * seconds, returning an unsettled result.
     */
    private fun run(call: String, options: String = "{}") = device.run("""{"call": "$call", "options": $options}""")

    /**
     * getJSONObject throws when the call was rejected or left unsettled, so using this helper also
     * asserts that the call resolved.
     */
    private fun resolved(call: String, options: String = "{}") = run(call, options).getJSONObject("resolved")

    /** The rejection's code, or its message where the plugin rejects with the code as message. */
    private fun rejected(call: String, options: String = "{}") =
        run(call, options).getJSONObject("rejected").let { it.optString("code", it.optString("message")) }

    /**
     * The account must exist before requestAuthorization, or the sign-in finds no one, as
     * withoutAGoogleAccountNothingIsSignedIn shows.
     */
    private fun signIn(email: String, types: String = """["STEP_COUNT", "WEIGHT", "ACTIVITY", "MINDFUL"]""") {
        device.run("""{"account": "$email"}""")
        // The same type list is asked for both reading and writing.
        resolved("requestAuthorization", """{"read": $types, "write": $types}""")
    }

    /**
     * result picks the read's form: ALL gives each point in a JSONArray, SUM one merged
     * JSONObject.
     */
    private fun range(type: String, result: String = "ALL") =
        """{"type": "$type", "start": "2026-12-01T00:00:00Z", "end": "2026-12-02T00:00:00Z", "result": "$result"}"""

    /**
     * start and end are hours and minutes within the day that range covers; value goes as a string
     * even when it is a number.
     */
    private fun point(type: String, value: String, start: String, end: String) =
        """{"type": "$type", "value": "$value", "start": "2026-12-01T$start:00Z", "end": "2026-12-01T$end:00Z"}"""

    /**
     * Gives data untyped, since ALL yields an array and SUM an object; hence the casts in the
     * tests.
     */
    private fun read(type: String, result: String = "ALL") = resolved("read", range(type, result)).get("data")

    @Test
    fun hostCarriesCallsByNameAndRejectsUnknownMethods() {
        assertEquals(true, resolved("isAvailable").getBoolean("available"))
        assertEquals("UNAVAILABLE", rejected("openHealth"))
        assertEquals("UNIMPLEMENTED", rejected("noSuchMethod"))
    }

    /**
     * The read is started without settling; BridgeActivity.onDestroy then runs each plug-in's
     * handleOnDestroy, and the promise must stay pending, neither resolved nor rejected.
     */
    @Test
    fun destroyingTheActivityDisposesRunningCalls() {
        signIn("life@example.com")
        val promise = device.call("read", range("STEP_COUNT"))
        device.destroy()
        // Idling runs everything posted to the main looper, so a leftover callback would have
        // settled the promise before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(promise.isDone)
    }

    /**
     * Only WEIGHT was granted, so STEP_COUNT reads as unauthorized. A missing type gives
     * MISSING_PLUGIN_PARAMETER; an unknown type, or the mode BOTH, gives UNKNOWN_TYPE.
     */
    @Test
    fun signInGrantsTheScopesAskedFor() {
        signIn("scopes@example.com", """["WEIGHT"]""")
        assertEquals(true, resolved("isAuthorized", """{"type": "WEIGHT", "mode": "READ"}""").getBoolean("authorized"))
        assertEquals(false, resolved("isAuthorized", """{"type": "STEP_COUNT", "mode": "READ"}""").getBoolean("authorized"))
        assertEquals("MISSING_PLUGIN_PARAMETER", rejected("isAuthorized", """{"mode": "READ"}"""))
        assertEquals("UNKNOWN_TYPE", rejected("isAuthorized", """{"type": "SLEEP"}"""))
        assertEquals("UNKNOWN_TYPE", rejected("isAuthorized", """{"type": "WEIGHT", "mode": "BOTH"}"""))
        assertEquals("UNKNOWN_TYPE", rejected("requestAuthorization", """{"read": ["SLEEP"], "write": []}"""))
    }

    /**
     * No account is on the device, so requestAuthorization still resolves but nobody is signed in,
     * and later calls reject with AUTHORIZATION_NOT_DETERMINED.
     */
    @Test
    fun withoutAGoogleAccountNothingIsSignedIn() {
        resolved("requestAuthorization", """{"read": ["STEP_COUNT", "GENERAL_INFORMATION"], "write": []}""")
        assertEquals("AUTHORIZATION_NOT_DETERMINED", rejected("read", range("STEP_COUNT")))
        assertEquals("AUTHORIZATION_NOT_DETERMINED", rejected("getGeneralInformation"))
    }

    @Test
    fun disconnectSignsOut() {
        signIn("gone@example.com")
        // No mode is given, so the check uses the plugin's default mode, both before and after
        // disconnect.
        assertEquals(true, resolved("isAuthorized", """{"type": "STEP_COUNT"}""").getBoolean("authorized"))
        resolved("disconnect")
        assertEquals("AUTHORIZATION_NOT_DETERMINED", rejected("read", range("STEP_COUNT")))
        assertEquals(false, resolved("isAuthorized", """{"type": "STEP_COUNT"}""").getBoolean("authorized"))
    }

    /**
     * The 800 steps are inserted second but start earlier, so ALL must order points by start. SUM
     * gives 800 + 1200 = 2000 from the earliest start to the latest end. The source is
     * Robolectric's default package name.
     */
    @Test
    fun insertedPointsReadBackInTimeOrderOrMerged() {
        signIn("steps@example.com")
        resolved("insert", point("STEP_COUNT", "1200", "08:00", "09:00"))
        resolved("insert", point("STEP_COUNT", "800", "07:00", "07:30"))
        assertEquals(
            """[{"value":800,"unit":"count","start":"2026-12-01T07:00:00Z","end":"2026-12-01T07:30:00Z","source":"org.robolectric.default"},""" +
                """{"value":1200,"unit":"count","start":"2026-12-01T08:00:00Z","end":"2026-12-01T09:00:00Z","source":"org.robolectric.default"}]""",
            read("STEP_COUNT").toString()
        )
        val merged = read("STEP_COUNT", "SUM") as JSONObject
        assertEquals(listOf(2000.0, "2026-12-01T07:00:00Z", "2026-12-01T09:00:00Z"),
            listOf(merged.getDouble("value"), merged.get("start"), merged.get("end")))
    }

    /**
     * The SLEEP item in the middle fails with its own code while the items around it succeed and
     * keep their positions in data.
     */
    @Test
    fun insertMultipleAnswersEachItemInOrder() {
        signIn("many@example.com")
        val data = resolved("insertMultiple", """{"list": [${point("STEP_COUNT", "10", "07:00", "08:00")},
            ${point("SLEEP", "1", "07:00", "08:00")}, ${point("WEIGHT", "70", "07:00", "07:01")}]}""").getJSONArray("data")
        assertEquals(listOf(true, false, true), (0..2).map { data.getJSONObject(it).getBoolean("success") })
        assertEquals("UNKNOWN_TYPE", data.getJSONObject(1).getString("code"))
        // Reading WEIGHT back shows that the item after the failed one was stored.
        assertEquals(70.0, (read("WEIGHT") as org.json.JSONArray).getJSONObject(0).getDouble("value"), 0.0)
    }

    /**
     * ACTIVITY is inserted as 1800000 ms, which reads back as 30 minutes, while WEIGHT keeps its
     * kg value.
     */
    @Test
    fun readMultipleGivesEachTypeUnderItsName() {
        signIn("multi@example.com")
        resolved("insert", point("WEIGHT", "61.5", "07:00", "07:01"))
        resolved("insert", point("ACTIVITY", "1800000", "10:00", "10:30"))
        // Turns range's single type key into the types array that readMultiple takes.
        val data = resolved("readMultiple", range("WEIGHT").replace(""""type": "WEIGHT"""", """"types": ["WEIGHT", "ACTIVITY"]"""))
        assertEquals("61.5 kg", data.getJSONArray("WEIGHT").getJSONObject(0).let { "${it.get("value")} ${it.get("unit")}" })
        assertEquals("30 minutes", data.getJSONArray("ACTIVITY").getJSONObject(0).let { "${it.get("value")} ${it.get("unit")}" })
    }

    /**
     * A 15-minute MINDFUL session reads back as 15 minutes. The test then writes an activity
     * segment straight through the Fitness history client, and the MINDFUL delete must remove only
     * the session and leave that segment.
     */
    @Test
    fun mindfulIsStoredAsAMeditationSessionAndDeleted() {
        signIn("calm@example.com")
        resolved("insert", point("MINDFUL", "0", "21:00", "21:15"))
        assertEquals("15 minutes", read("MINDFUL").let { it as org.json.JSONArray }.getJSONObject(0).let { "${it.get("value")} ${it.get("unit")}" })
        // A walk that another app recorded the same day.
        val history = Fitness.getHistoryClient(device.activity, GoogleSignIn.getLastSignedInAccount(device.activity)!!)
        val walks = DataSource.Builder().setAppPackageName(device.activity).setDataType(TYPE_ACTIVITY_SEGMENT).setType(DataSource.TYPE_RAW).build()
        val walk = DataPoint.builder(walks).setField(Field.FIELD_ACTIVITY, 7).setTimeInterval(1_796_112_000_000, 1_796_113_800_000, MILLISECONDS).build()
        history.insertData(DataSet.builder(walks).add(walk).build())
        assertEquals(true, resolved("delete", range("MINDFUL")).getBoolean("success"))
        assertEquals("[]", read("MINDFUL").toString())
        // Reads activity segments over a span that holds the walk, to show that exactly that point
        // is left after the delete.
        val day = DataReadRequest.Builder().read(TYPE_ACTIVITY_SEGMENT).setTimeRange(1_796_083_200_000, 1_796_169_600_000, MILLISECONDS).build()
        assertEquals(listOf(walk), history.readData(day).result.getDataSet(TYPE_ACTIVITY_SEGMENT).dataPoints)
    }

    /**
     * The WEIGHT point sits in the same window as the deleted steps and must survive the
     * STEP_COUNT delete.
     */
    @Test
    fun deleteRemovesOnlyThatTypeInTheRange() {
        signIn("delete@example.com")
        resolved("insert", point("STEP_COUNT", "500", "07:00", "08:00"))
        resolved("insert", point("WEIGHT", "70", "07:00", "07:01"))
        resolved("delete", range("STEP_COUNT"))
        assertEquals("[]", read("STEP_COUNT").toString())
        assertEquals(1, (read("WEIGHT") as org.json.JSONArray).length())
    }

    /**
     * Sign-in granted only STEP_COUNT, so both reading and inserting WEIGHT are refused with
     * PERMISSION_DENIED.
     */
    @Test
    fun aTypeThatWasNotAuthorizedIsRefused() {
        signIn("partial@example.com", """["STEP_COUNT"]""")
        assertEquals("PERMISSION_DENIED", rejected("read", range("WEIGHT")))
        assertEquals("PERMISSION_DENIED", rejected("insert", point("WEIGHT", "70", "07:00", "07:01")))
    }

    /**
     * In order: end before start, a missing value, a missing start, an unknown type, and a start
     * with no time of day. The last gives TECHNICAL_ERROR rather than a parameter code.
     */
    @Test
    fun badInputIsRejectedWithItsCode() {
        signIn("input@example.com")
        assertEquals("BAD_END_DATE", rejected("insert", point("WEIGHT", "70", "08:00", "07:00")))
        assertEquals("MISSING_PLUGIN_PARAMETER", rejected("insert", point("WEIGHT", "70", "07:00", "08:00").replace(""""value": "70",""", "")))
        assertEquals("MISSING_PLUGIN_PARAMETER", rejected("read", """{"type": "WEIGHT", "end": "2026-12-01T00:00:00Z", "result": "ALL"}"""))
        assertEquals("UNKNOWN_TYPE", rejected("read", range("SLEEP")))
        assertEquals("TECHNICAL_ERROR", rejected("read", range("WEIGHT").replace("2026-12-01T00:00:00Z", "2026-12-01")))
    }

    /**
     * The person is served by the Device's People API server, whose URL MainActivity's config
     * passes to the plugin. female comes back as 1, the birthday as year-month-day without zero
     * padding, and bloodType as null.
     */
    @Test
    fun generalInformationComesFromThePeopleApi() {
        device.run("""{"person": {"genders": [{"value": "female"}], "birthdays": [{"date": {"year": 1990, "month": 5, "day": 17}}]}}""")
        signIn("people@example.com", """["GENERAL_INFORMATION"]""")
        val data = resolved("getGeneralInformation").getJSONObject("data")
        assertEquals(listOf(1, "1990-5-17", true), listOf(data.get("gender"), data.get("birthday"), data.isNull("bloodType")))
    }
}
