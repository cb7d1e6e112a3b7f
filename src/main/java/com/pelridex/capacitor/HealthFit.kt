/*
 * Bridges Capacitor plugin calls from JavaScript to Google Fit and the People API for step count,
 * weight, move minutes and meditation sessions. Each plugin method reads its parameters from the
 * PluginCall and checks the signed-in account and the type string against DATA_TYPES. It then
 * builds an Observable that runs the Fit request when subscribed and emits a JSObject or Boolean.
 * All subscriptions go into one CompositeDisposable that is disposed when the plugin is destroyed.
 * Failures from parameters, Fit tasks or Rx errors pass through handleFailure, which turns them
 * into an ErrorCode name and a message. Read, insert and delete need an account signed in, as
 * requestAuthorization does; without one they reject with AUTHORIZATION_NOT_DETERMINED.
 */
package com.pelridex.capacitor

import android.accounts.Account
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.Logger
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.ActivityCallback
import com.getcapacitor.annotation.CapacitorPlugin
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.DataType.TYPE_ACTIVITY_SEGMENT
import com.google.android.gms.fitness.data.DataType.TYPE_MOVE_MINUTES
import com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA
import com.google.android.gms.fitness.data.DataType.TYPE_WEIGHT
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Field.FORMAT_FLOAT
import com.google.android.gms.fitness.data.Field.FORMAT_INT32
import com.google.android.gms.fitness.data.Field.FORMAT_STRING
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.fitness.request.SessionReadRequest
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.people.v1.PeopleService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONObject

@CapacitorPlugin
class HealthFit : Plugin() {

    companion object {
        /**
         * Used as the tag on the verbose log calls that pass it. It also forms part of the stream
         * name of every data source created by store, so changing it changes how newly written
         * points are labelled.
         */
        val TAG: String = Logger.tags("HealthFit")
        /**
         * Request code handed to ActivityCompat.requestPermissions for the activity recognition
         * prompt.
         */
        const val ACTIVITY_RECOGNITION_REQUEST_CODE = 45678
        /**
         * Pseudo type accepted in the read and write arrays of requestAuthorization. It is
         * filtered out of the Fit types and instead adds the birthday and profile scopes that
         * getGeneralInformation's People API request relies on.
         */
        const val GENERAL_INFORMATION_AUTHORIZATION = "GENERAL_INFORMATION"
        /**
         * Maps the type strings accepted from JavaScript to Fit data types, and any string that is
         * not a key is rejected with UNKNOWN_TYPE. MINDFUL maps to activity segments, which
         * queryHistory, insert and delete send to session-based code instead of plain data sets.
         */
        val DATA_TYPES: Map<String, DataType> = hashMapOf(
            "STEP_COUNT" to TYPE_STEP_COUNT_DELTA,
            "WEIGHT" to TYPE_WEIGHT,
            "ACTIVITY" to TYPE_MOVE_MINUTES,
            "MINDFUL" to TYPE_ACTIVITY_SEGMENT
        )
    }

    /**
     * Looked up again on each access, so it reflects sign-in and sign-out done since the last
     * call, and it is null when no account is signed in. Methods copy it into a local so the null
     * check and later use see the same value.
     */
    private val account
        get() = GoogleSignIn.getLastSignedInAccount(activity)

    /**
     * Collects every subscription the plugin methods start, so pending Fit results stop being
     * delivered together in handleOnDestroy.
     */
    private val disposable = CompositeDisposable()

    /**
     * Formats epoch milliseconds as an ISO-8601 instant in UTC, ending in Z whatever the device
     * zone is.
     */
    private fun toDate(timestamp: Long): String {
        return Instant.ofEpochMilli(timestamp).toString()
    }

    /**
     * Turns a start or end string from JavaScript into epoch milliseconds. Text that does not
     * parse throws DateTimeParseException, which handleFailure reports as TECHNICAL_ERROR.
     */
    private fun toTimestamp(isoString: String): Long {
        // Only the date and time fields are kept, and they are read as UTC.
        val utcDateTime = LocalDateTime.parse(isoString, DateTimeFormatter.ISO_DATE_TIME).atOffset(ZoneOffset.UTC)
        val offsetNow = LocalDateTime.now().atZone(ZoneId.systemDefault()).offset
        // Moving to the device's current offset keeps the same instant, so the millis returned
        // equal those of the text read as UTC.
        return Instant.from(utcDateTime.withOffsetSameInstant(offsetNow)).toEpochMilli()
    }

    /**
     * Disposing stops Fit callbacks that finish after the plugin is gone from reaching their
     * plugin calls.
     */
    override fun handleOnDestroy() {
        disposable.dispose()
    }

    @PluginMethod
    fun openHealth(call: PluginCall) {
        // Always reports the method as unavailable.
        call.unavailable()
    }

    @PluginMethod
    fun isAvailable(call: PluginCall) {
        // Resolves available as true without checking the device for Fit or Play services.
        call.resolve(
            JSObject()
                .put("available", true)
        )
    }

    @PluginMethod
    fun disconnect(call: PluginCall) {
        // Only email is requested here; the options serve just to get a client for the signed-in
        // account to revoke and sign out.
        val googleOptions: GoogleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        val client = GoogleSignIn.getClient(activity, googleOptions)

        // signOut runs after revokeAccess completes, when the revoke succeeded or failed with an
        // ApiException. Any other failure is rejected below.
        client.revokeAccess().addOnCompleteListener { task ->
            if (task.exception != null && task.exception !is ApiException) return@addOnCompleteListener
            // Signing out clears the cached sign-in, so the account getter returns null on later
            // calls.
            client.signOut().addOnSuccessListener {
                // disconnected from google health
                call.resolve()

            }.addOnFailureListener { e ->
                handleFailure(e, call)
            }
        }.addOnFailureListener { e ->
            if (e is ApiException) {
                // An ApiException from revoking is not reported to the caller as an error: the call
                // resolves once signOut succeeds.
                return@addOnFailureListener
            }
            // Failures that are not ApiException reach handleFailure, which reports them as
            // TECHNICAL_ERROR unless they are a SecurityException.
            handleFailure(e, call)
        }
    }

    @PluginMethod
    fun isAuthorized(call: PluginCall) {
        try {
            val type = call.getString("type")
            // A missing mode defaults to ALL, which requires both read and write access.
            val mode = call.getString("mode") ?: "ALL"

            // Checks run in order: missing type, unknown type, then bad mode. A bad mode is also
            // reported as UNKNOWN_TYPE.
            if (type == null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "type parameter is missing")
            }
            if (!DATA_TYPES.containsKey(type)) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "$type is not an authorized type parameter")
            }
            if (mode !in setOf<String>("READ", "WRITE", "ALL")) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "$mode is not an authorized mode")
            }

            // Keys are FitnessOptions access levels. For example, type WEIGHT with mode READ gives
            // the single entry ACCESS_READ to [TYPE_WEIGHT], so only read access is checked.
            val dataTypes = hashMapOf<Int, List<DataType>>()
            if (mode == "READ" || mode == "ALL") {
                // The non-null assertion holds because containsKey was checked above.
                dataTypes[FitnessOptions.ACCESS_READ] = listOf(DATA_TYPES[type]!!)
            }

            if (mode == "WRITE" || mode == "ALL") {
                dataTypes[FitnessOptions.ACCESS_WRITE] = listOf(DATA_TYPES[type]!!)
            }
            // Activity recognition is required for step count and activity, as requestAuthorization
            // asks for it. On API 29 and later, without that runtime permission, their result is
            // false even when Fit access is granted.
            val result =
                // check google fit
                GoogleSignIn.hasPermissions(account, getSignInOptions(dataTypes)) &&
                    // check google activity recognition
                    (type !in setOf("STEP_COUNT", "ACTIVITY") || isActivityRecognitionAllowed())

            Logger.verbose("isAuthorized: $result")
            call.resolve(
                JSObject()
                    .put("authorized", result)
            )
        } catch (throwable: Throwable) {
            // HealthFitException from the checks above rejects with its own code and message.
            handleFailure(throwable, call)
        }
    }

    @PluginMethod
    fun requestAuthorization(call: PluginCall) {
        try {
            Logger.verbose(TAG, "Request authorization")

            // True when STEP_COUNT or ACTIVITY appears in either array; a missing array counts as
            // empty.
            val needsActivityRecognition = call.getArray("read", JSArray()).toList<String>().contains("STEP_COUNT") ||
                call.getArray("write", JSArray()).toList<String>().contains("STEP_COUNT") ||
                call.getArray("read", JSArray()).toList<String>().contains("ACTIVITY") ||
                call.getArray("write", JSArray()).toList<String>().contains("ACTIVITY")

            // The runtime prompt is started but not awaited, and sign-in below starts in the same
            // call whatever the user answers.
            if (!isActivityRecognitionAllowed() && needsActivityRecognition) {
                // step count and activity
                requestActivityRecognitionPermission()
            }

            // GENERAL_INFORMATION is removed before the unknown-type check, so it never fails that
            // check and never reaches the Fit options.
            val readPermissions = call.getArray("read", JSArray()).toList<String>().filter { it != GENERAL_INFORMATION_AUTHORIZATION }
            val writePermissions = call.getArray("write", JSArray()).toList<String>().filter { it != GENERAL_INFORMATION_AUTHORIZATION }

            val readGeneralInfo = call.getArray("read", JSArray()).toList<String>().contains(GENERAL_INFORMATION_AUTHORIZATION)
            val writeGeneralInfo = call.getArray("write", JSArray()).toList<String>().contains(GENERAL_INFORMATION_AUTHORIZATION)

            // Any remaining string that is not a DATA_TYPES key rejects the whole call before
            // sign-in starts.
            if (containsUnknownType(readPermissions) || containsUnknownType(writePermissions)) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "Read and write parameters are empty")
            }

            // Both access levels are always present, possibly with empty lists. With read
            // [STEP_COUNT] and write [], the extension asks only for read access to
            // TYPE_STEP_COUNT_DELTA.
            val signInOptions =
                getSignInOptions(
                    hashMapOf(
                        FitnessOptions.ACCESS_READ to readPermissions.map { DATA_TYPES[it]!! },
                        FitnessOptions.ACCESS_WRITE to writePermissions.map { DATA_TYPES[it]!! }
                    )
                )

            Logger.verbose(TAG, "Sign in to Google")
            // Asking for general information in either array adds the profile and birthday scopes
            // on top of the Fit extension.
            if (readGeneralInfo || writeGeneralInfo) {
                val googleOptions: GoogleSignInOptions = GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(
                        Scope("https://www.googleapis.com/auth/user.birthday.read"),
                        Scope("https://www.googleapis.com/auth/plus.me")
                    )
                    .requestEmail()
                    .requestProfile()
                    .addExtension(signInOptions)
                    .build()

                // The call is held until the sign-in activity returns to signInResult.
                startActivityForResult(call, GoogleSignIn.getClient(activity, googleOptions).signInIntent, "signInResult")
            } else {
                val googleOptions: GoogleSignInOptions = GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .addExtension(signInOptions)
                    .build()

                // Same sign-in with email only and the Fit extension.
                startActivityForResult(call, GoogleSignIn.getClient(activity, googleOptions).signInIntent, "signInResult")
            }
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    @PluginMethod
    fun read(call: PluginCall) {
        try {
            // Missing start and end become blank strings, which evalStartEndDateTime turns into
            // its defaults.
            val start = call.getString("start") ?: ""
            val end = call.getString("end") ?: ""
            val type = call.getString("type")
            // Result ALL returns every data point. Any other value returns one summed object, as
            // handleQueryResult decides.
            val resultType = call.getString("result")
            val dataType = type?.let { DATA_TYPES[it] }
            val account = account

            // The account is checked first, so a signed-out user gets AUTHORIZATION_NOT_DETERMINED
            // even when parameters are also missing.
            if (account === null) {
                throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
            } else if (type === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "type parameter is missing")
            } else if (resultType === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "result parameter is missing")
            } else if (dataType === null) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "$type is not an authorized type parameter")
            }

            // The Fit request starts only on subscribe. Its one emitted object resolves the call,
            // and an error rejects it.
            evalStartEndDateTime(start, end)
                .let { (startTime, endTime) ->
                    queryHistory(dataType, startTime, endTime, resultType, account)
                        .subscribe({ result ->
                            call.resolve(result)
                        }, { error -> handleFailure(error, call) })
                        .addTo(disposable)
                }
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    @PluginMethod
    fun readMultiple(call: PluginCall) {
        try {
            val start = call.getString("start") ?: ""
            val end = call.getString("end") ?: ""
            val types = call.getArray("types")
            val resultType = call.getString("result")
            val account = account

            if (account === null) {
                throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
            } else if (types === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "types parameter is missing")
            } else if (resultType === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "result parameter is missing")
            } else if (containsUnknownType(types.toList<String>())) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "one of ${types.toList<String>()} is not an authorized type parameter")
            }

            val (startTime, endTime) = evalStartEndDateTime(start, end)

            // Builds one query per type, each started when zip subscribes. toMap keeps one entry
            // per key, so a type listed twice is queried and reported once.
            val observables = types.toList<String>().map { type -> Pair(type, queryHistory(DATA_TYPES[type]!!, startTime, endTime, resultType, account)) }.toMap()

            // Keys and values of the same map iterate in the same order, so names[index] labels
            // the zip result at that index.
            val names = observables.keys.toList()
            // zip takes the first value of each query. An empty types array gives zip no sources,
            // so it completes without emitting, and the call resolves with an empty object.
            Observable.zip(observables.values) { results ->
                val result = JSObject()
                // Each query emits {data: ...}, and only the data part is stored under its type
                // name, giving for example {STEP_COUNT: [...], WEIGHT: [...]}.
                results.forEachIndexed { index, queryResult ->
                    result.put(names[index], (queryResult as JSObject).get("data"))
                }
                return@zip result
            }.defaultIfEmpty(JSObject()).subscribe({ result ->
                call.resolve(result)
            }, { error ->
                handleFailure(error, call)
            }).addTo(disposable)
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    /**
     * Nothing is sent to Fit until subscribed. On success it emits one JSObject of the form {data:
     * ...}, and a failing Fit task becomes onError; no onComplete is called.
     */
    private fun queryHistory(
        dataType: DataType,
        startTime: Long,
        endTime: Long,
        resultType: String,
        account: GoogleSignInAccount
    ) = Observable.create<JSObject> { emitter ->
        if (dataType == DATA_TYPES["MINDFUL"]) {
            // Any type mapped to TYPE_ACTIVITY_SEGMENT, here only MINDFUL, takes the aggregate
            // path.
            aggregateQuery(startTime, endTime, account, resultType, emitter)
        } else {
            // All other types read their raw points in the range.
            simpleQuery(startTime, endTime, account, dataType, resultType, emitter)
        }
    }

    private fun simpleQuery(
        startTime: Long,
        endTime: Long,
        account: GoogleSignInAccount,
        dataType: DataType,
        resultType: String,
        emitter: ObservableEmitter<JSObject>
    ) {
        // enableServerQueries lets the read include data held on the Fit server, not only data on
        // the device.
        val readRequest = DataReadRequest.Builder()
            .read(dataType)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()

        Fitness.getHistoryClient(activity, account)
            .readData(readRequest)
            .addOnSuccessListener { response ->
                val dataPoints = arrayListOf<JSObject>()
                // Only the data set of the requested type is taken from the response.
                response.getDataSet(dataType).dataPoints.forEach { dataPoint ->
                    // single data point
                    val result = JSObject()
                    // Value and unit come from the point's own first field through
                    // FitPublicDataTypes; points it cannot map get "n/a" for both.
                    val (value, unit) = dataPoint.extractField(dataType)

                    result.put("value", value)
                    result.put("unit", unit)
                    result.put("start", toDate(dataPoint.getStartTime(TimeUnit.MILLISECONDS)))
                    result.put("end", toDate(dataPoint.getEndTime(TimeUnit.MILLISECONDS)))
                    // Package of the app that wrote the point.
                    result.put("source", dataPoint.originalDataSource.appPackageName)

                    dataPoints.add(result)
                }

                // Points keep the order in which Fit returned them.
                val data = handleQueryResult(resultType, dataPoints)

                val result = JSObject().put("data", data)
                Logger.verbose(result.toString())
                // A single onNext per query is what the zip in readMultiple waits for from each
                // source.
                emitter.onNext(result)
            }
            .addOnFailureListener { error -> emitter.onError(error) }
    }

    private fun aggregateQuery(
        startTime: Long,
        endTime: Long,
        account: GoogleSignInAccount,
        resultType: String,
        emitter: ObservableEmitter<JSObject>
    ) {
        // Activity segments are aggregated into activity summaries.
        val dataType = DataType.AGGREGATE_ACTIVITY_SUMMARY
        // Buckets are formed per session of at least one minute, so each summary point covers one
        // session.
        val readRequest =
            DataReadRequest.Builder()
                .aggregate(
                    TYPE_ACTIVITY_SEGMENT,
                    dataType
                )
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketBySession(1, TimeUnit.MINUTES)
                .build()

        Fitness.getHistoryClient(activity, account)
            .readData(readRequest)
            .addOnSuccessListener { response ->
                val dataPoints = arrayListOf<JSObject>()

                // All buckets are flattened into one list of summary points for the whole range.
                response.buckets
                    .flatMap { bucket -> bucket.dataSets }
                    .flatMap { dataSet -> dataSet.dataPoints }
                    // 45 is the meditation activity type
                    .filter { dataPoint -> dataPoint.getValue(Field.FIELD_ACTIVITY).asInt() == 45 }
                    .forEach { dataPoint ->
                        // single data point
                        val result = JSObject()
                        // The field of the second unit registered for the summary type decides
                        // which field is reported as the value.
                        val (value, unit) = dataPoint.extractField(
                            dataType,
                            FitPublicDataTypes.AGGREGATE_ACTIVITY_SUMMARY.units[1].field
                        )

                        result.put("value", value)
                        result.put("unit", unit)
                        result.put("start", toDate(dataPoint.getStartTime(TimeUnit.MILLISECONDS)))
                        result.put("end", toDate(dataPoint.getEndTime(TimeUnit.MILLISECONDS)))
                        result.put("source", dataPoint.originalDataSource.appPackageName)

                        dataPoints.add(result)
                    }

                // Results are shaped the same way as in simpleQuery.
                val data = handleQueryResult(resultType, dataPoints)

                val result = JSObject().put("data", data)
                Logger.verbose(result.toString())
                emitter.onNext(result)
            }
            .addOnFailureListener { error -> emitter.onError(error) }
    }

    @PluginMethod
    fun insert(call: PluginCall) {
        try {
            // The value stays a string here; store converts it to the field's format.
            val value = call.getString("value")
            val type = call.getString("type")
            val account = account
            val start = call.getString("start") ?: ""
            val end = call.getString("end") ?: ""

            if (account === null) {
                throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
            }

            // MINDFUL becomes a meditation session without a value. Other types, including a null
            // type, go to store, which validates them.
            val job = when (type) {
                "MINDFUL" -> {
                    storeSession("meditation", start, end, account)
                }
                else -> {
                    store(type, value, start, end, account)
                }
            }

            // store and storeSession report Fit failures through onNext with success false, which
            // this branch rejects. Errors raised inside the Observable go to handleFailure
            // instead.
            job.subscribe({ result ->
                if (result["success"] == false) {
                    // The error code string is used as the reject message.
                    call.reject(result["code"].toString())
                } else {
                    call.resolve(result)
                }
            }, { error ->
                handleFailure(error, call)
            }).addTo(disposable)
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    @PluginMethod
    fun insertMultiple(call: PluginCall) {
        try {
            // Each list item needs type, value, start and end keys. JSONObject.getString throws
            // when a key is missing, which rejects the whole call before any insert starts.
            val list = call.getArray("list")
            val account = account

            if (account === null) {
                throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
            } else if (list === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "list parameter is missing")
            }

            // zip emits one JSArray in list order once every job has emitted, and an empty list
            // resolves with an empty array. A failed item shows up in the array as a success false
            // object, while an error raised inside a job rejects the whole call.
            list.toList<JSONObject>()
                .mapIndexed { index: Int, listItem: JSONObject ->
                    val type = listItem.getString("type")
                    val value = listItem.getString("value")
                    val start = listItem.getString("start") ?: ""
                    val end = listItem.getString("end") ?: ""

                    when (type) {
                        "MINDFUL" -> {
                            // The index is passed as the log key, so log lines can be matched to
                            // list items.
                            index to storeSession("meditation", start, end, account, index)
                        }
                        else -> {
                            // A value such as abc for WEIGHT throws NumberFormatException from
                            // toFloat inside store, which is not caught there and so fails the
                            // zip.
                            index to store(type, value, start, end, account, index)
                        }
                    }
                }.let { jobs ->
                    Observable.zip(jobs.toMap().values) { jsObjectResults ->
                        JSArray.from(jsObjectResults)
                    }.defaultIfEmpty(JSArray()).subscribe({ result ->
                        call.resolve(JSObject().put("data", result))
                    }, { error ->
                        handleFailure(error, call)
                    }).addTo(disposable)
                }
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    @PluginMethod
    fun delete(call: PluginCall) {
        try {
            val type = call.getString("type")

            val account = account
            val start = call.getString("start") ?: ""
            val end = call.getString("end") ?: ""
            val dataType = type?.let { DATA_TYPES.get(it) }

            if (account === null) {
                throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
            } else if (type === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "type parameter is missing")
            } else if (dataType === null) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "$type is not an authorized type parameter")
            }

            val (startTime, endTime) = evalStartEndDateTime(start, end)

            // MINDFUL deletes only meditation sessions; other types delete every point of that
            // type in the range.
            val job = when (type) {
                "MINDFUL" -> {
                    deleteActivity(startTime, endTime, account, "meditation")
                }
                else -> {
                    deleteDataType(startTime, endTime, account, dataType)
                }
            }

            // Resolves with success true on the first true emitted.
            job.subscribe({ result -> call.resolve(JSObject().put("success", result)) }, { error -> handleFailure(error, call) }).addTo(disposable)
        } catch (throwable: Throwable) {
            handleFailure(throwable, call)
        }
    }

    /**
     * Emits true once, after Fit accepts the delete of all points of the type in the range.
     */
    private fun deleteDataType(startTime: Long, endTime: Long, account: GoogleSignInAccount, dataType: DataType) = Observable.create<Boolean> { emitter ->
        val deleteRequest =
            DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(dataType)
                .build()

        // Invoke the History API to delete the data, expect a result.
        Fitness.getHistoryClient(context, account)
            .deleteData(deleteRequest)
            .addOnSuccessListener {
                emitter.onNext(true)
            }
            .addOnFailureListener { error -> emitter.onError(error) }
    }

    /**
     * The activity parameter hides the plugin's activity property inside this method, so the
     * clients here are built from context.
     */
    private fun deleteActivity(startTime: Long, endTime: Long, account: GoogleSignInAccount, activity: String) = Observable.create<Boolean> { emitter ->
        val readRequest =
            SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_ACTIVITY_SEGMENT)
                .includeActivitySessions()
                .build()

        // Reads the sessions in the range with their activity segments, then keeps those whose
        // activity string equals the given one.
        Fitness.getSessionsClient(context, account)
            .readSession(readRequest)
            .addOnSuccessListener { response ->
                val sessions =
                    response.sessions.filter { session -> session.activity == activity }

                if (sessions.isEmpty()) {
                    // No matching session still counts as success.
                    emitter.onNext(true)
                } else {
                    // Each matching session is deleted over its own bounds, so other activity
                    // segments in the range stay. The emitter gets one true per completed delete.
                    sessions.forEach { session ->
                        val deleteRequest = DataDeleteRequest.Builder()
                            .setTimeInterval(session.getStartTime(TimeUnit.MILLISECONDS), session.getEndTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                            .addSession(session)
                            .build()

                        Logger.info("Try de delete: \n $session")

                        Fitness.getHistoryClient(context, account)
                            .deleteData(deleteRequest)
                            .addOnSuccessListener {
                                emitter.onNext(true)
                            }
                            .addOnFailureListener { error -> emitter.onError(error) }
                    }
                }
            }
            .addOnFailureListener { error -> emitter.onError(error) }
    }

    @PluginMethod
    fun getGeneralInformation(call: PluginCall) {
        // Read before the thread starts, so the account getter runs on the calling thread.
        val account = account
        val transport = NetHttpTransport()
        val jsonFactory = GsonFactory.getDefaultInstance()

        // execute() blocks on the network, so the request runs on a new thread, and the result or
        // failure is posted back with runOnUiThread.
        Thread {
            try {
                if (account === null) {
                    throw HealthFitException(ErrorCode.AUTHORIZATION_NOT_DETERMINED)
                }

                val credential =
                    GoogleAccountCredential.usingOAuth2(context, Collections.singleton("profile"))
                // The People API credential is bound to the signed-in account's email.
                credential.selectedAccount = Account(account.email, "com.google")

                // The root URL can be replaced through the peopleRootUrl plugin config key;
                // otherwise the client's default is used.
                val service = PeopleService.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Google Sign In Quickstart")
                    // The People API root URL from the plugin config, where one is set.
                    .apply { config.getString("peopleRootUrl")?.let { setRootUrl(it) } }
                    .build()

                // Asks only for genders and birthdays.
                val profile = service.people().get("people/me")
                    .set("personFields", "genders,birthdays")
                    .execute()

                // Birthday entries without a year or with year 0 are dropped. The first remaining
                // one is formatted as year-month-day with no zero padding, so month 3 gives 3, not
                // 03. When none remain, the birthday is null.
                val result =
                    JSObject()
                        .put(
                            "gender",
                            profile.genders
                                ?.firstOrNull()
                                ?.let {
                                    // Only the first gender entry is used: null and unspecified
                                    // give 0, female 1, male 2 and any other value 3. A profile
                                    // with no genders puts null.
                                    when (it.value) {
                                        null -> Gender.UNSPECIFIED.code
                                        "male" -> Gender.MALE.code
                                        "female" -> Gender.FEMALE.code
                                        "unspecified" -> Gender.UNSPECIFIED.code
                                        else -> Gender.OTHER.code
                                    }
                                }
                        )
                        .put(
                            "birthday",
                            profile?.birthdays
                                ?.filter { it.date.year != null && it.date.year != 0 }
                                ?.ifEmpty { null }
                                ?.firstOrNull()
                                ?.let { "${it.date.year}-${it.date.month}-${it.date.day}" }
                        )
                        .put("bloodType", null)

                activity.runOnUiThread {
                    call.resolve(JSObject().put("data", result))
                }
            } catch (throwable: Throwable) {
                activity.runOnUiThread {
                    handleFailure(throwable, call)
                }
            }
        }.start()
    }

    /**
     * With both strings blank, the range is the hour before now; with only start given, it runs
     * from start to now. Only end given is rejected, and start not before end gives BAD_END_DATE.
     * Parse errors in either string are thrown before these checks.
     */
    private fun evalStartEndDateTime(startTimeString: String, endTimeString: String): Pair<Long, Long> {
        val endTime = if (endTimeString.isBlank()) Instant.now().toEpochMilli() else toTimestamp(endTimeString)
        val startTime = if (startTimeString.isBlank()) Instant.now().minus(1, ChronoUnit.HOURS).toEpochMilli() else toTimestamp(startTimeString)

        if (startTimeString.isBlank() && !endTimeString.isBlank()) {
            throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "if the end parameter is filled, the start parameter must be filled as well")
        } else if (startTime >= endTime) {
            throw HealthFitException(ErrorCode.BAD_END_DATE, "start date is newer than end date")
        }

        return Pair(startTime, endTime)
    }

    /**
     * Emits one JSObject: success true after insertion, or the handleFailure object with success
     * false for Fit failures and HealthFitException. Other exceptions become an Observable error.
     */
    private fun store(
        type: String?,
        value: String?,
        startTimeString: String,
        endTimeString: String,
        account: GoogleSignInAccount,
        key: Int = 0
    ) = Observable.create<JSObject> { emitter ->
        try {
            val (startTime, endTime) = evalStartEndDateTime(startTimeString, endTimeString)
            val dataType = type?.let { DATA_TYPES.get(it) }

            // MINDFUL is rejected here as TECHNICAL_ERROR; sessions are stored by storeSession.
            if (type == "MINDFUL") {
                throw HealthFitException(ErrorCode.TECHNICAL_ERROR)
            } else if (type === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "type parameter is missing")
            } else if (value === null) {
                throw HealthFitException(ErrorCode.MISSING_PLUGIN_PARAMETER, "value parameter is missing")
            } else if (dataType === null) {
                throw HealthFitException(ErrorCode.UNKNOWN_TYPE, "$type is not an authorized type parameter")
            }

            // A raw source under this app's package, with the stream name joining TAG and the
            // type.
            val dataSource =
                DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(dataType)
                    .setStreamName("$TAG - $type")
                    .setType(DataSource.TYPE_RAW)
                    .build()

            val builder = DataPoint.builder(dataSource)

            // Only the first field of the type is set. WEIGHT has a float field, so "72.5" is
            // stored as 72.5f, while STEP_COUNT takes an int, so "72.5" throws
            // NumberFormatException.
            val field = dataType.fields.first()
            // Any other field format leaves the field unset.
            when (field.format) {
                FORMAT_INT32 -> {
                    builder.setField(field, value.toInt())
                }
                FORMAT_FLOAT -> {
                    builder.setField(field, value.toFloat())
                }
                FORMAT_STRING -> {
                    builder.setField(field, value)
                }
            }

            // Start and end become the point's interval.
            val dataPoint = builder
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            val dataSet =
                DataSet.builder(dataSource)
                    .add(dataPoint)
                    .build()

            // Invoke the History API with the HistoryClient object and dataset, and handle the
            // result in onSuccess()/onFailure() callback.

            Fitness.getHistoryClient(context, account)
                .insertData(dataSet)
                .addOnSuccessListener {
                    Logger.info("[$key] DataSet added successfully!")
                    emitter.onNext(JSObject().put("success", true))
                }
                .addOnFailureListener { e ->
                    Logger.error("[$key] There was an error adding the DataSet", e)
                    emitter.onNext(handleFailure(e))
                }
        } catch (exception: HealthFitException) {
            // Validation and date failures are emitted as data rather than errors, so
            // insertMultiple keeps its other items.
            emitter.onNext(handleFailure(exception))
        }
    }

    /**
     * Inserts a session with no data points. Date errors from evalStartEndDateTime are not caught
     * here and become an Observable error.
     */
    private fun storeSession(
        activity: String,
        startTimeString: String,
        endTimeString: String,
        account: GoogleSignInAccount,
        key: Int = 0
    ) = Observable.create<JSObject> { emitter ->
        val (startTime, endTime) = evalStartEndDateTime(startTimeString, endTimeString)

        val session =
            Session.Builder()
                .setIdentifier(UUID.randomUUID().toString())
                .setActivity(activity)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build()

        val sessionInsertRequest =
            SessionInsertRequest.Builder()
                .setSession(session)
                .build()

        Fitness.getSessionsClient(context, account)
            .insertSession(sessionInsertRequest)
            .addOnSuccessListener {
                Logger.info("[$key] DataSet added successfully!")
                emitter.onNext(JSObject().put("success", true))
            }
            .addOnFailureListener { e ->
                Logger.error("[$key] There was an error adding the DataSet", e)
                // Fit failures become a success false object, not an error.
                emitter.onNext(handleFailure(e))
            }
    }

    @ActivityCallback
    private fun signInResult(call: PluginCall, result: ActivityResult) {
        // Logs the result code and intent. The call resolves whatever the user chose, so a
        // cancelled sign-in also resolves, and isAuthorized reports what was granted.
        Logger.verbose(JSObject().put("resultCode", result.resultCode).put("data", result.data).toString(2))
        call.resolve()
    }

    /**
     * True when any string is not a DATA_TYPES key; an empty collection gives false.
     */
    private fun containsUnknownType(types: Collection<String>): Boolean = types.any { !DATA_TYPES.containsKey(it) }

    /**
     * Adds each data type under its access level; an empty map builds options with no types.
     */
    private fun getSignInOptions(dataTypes: Map<Int, Collection<DataType>>): GoogleSignInOptionsExtension =
        FitnessOptions.builder().apply {
            dataTypes.entries.forEach { entry -> entry.value.forEach { dataType -> addDataType(dataType, entry.key) } }
        }.build()

    /**
     * Before API 29 this is not a runtime permission, so the check is true there.
     */
    private fun isActivityRecognitionAllowed() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED

    private fun requestActivityRecognitionPermission() {
        // rationale is ignored
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below API 29 nothing is requested.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf<String>(android.Manifest.permission.ACTIVITY_RECOGNITION),
                ACTIVITY_RECOGNITION_REQUEST_CODE
            )
        }
    }

    /**
     * Maps a throwable to {success: false, code, message}. ApiException and SecurityException both
     * become PERMISSION_DENIED with no message, HealthFitException keeps its own code and message,
     * and anything else is TECHNICAL_ERROR with its message.
     */
    private fun handleFailure(throwable: Throwable): JSObject {
        val code: String
        val message: String?

        when (throwable) {
            is ApiException -> {
                code = ErrorCode.PERMISSION_DENIED.toString()
                message = null
            }

            is SecurityException -> {
                code = ErrorCode.PERMISSION_DENIED.toString()
                message = null
            }
            is HealthFitException -> {
                code = throwable.code.toString()
                message = throwable.localizedMessage
            }
            else -> {
                code = ErrorCode.TECHNICAL_ERROR.toString()
                message = throwable.localizedMessage
            }
        }
        // Logs, for example, "UNKNOWN_TYPE: FOO is not an authorized type parameter", or just
        // "PERMISSION_DENIED" when there is no message.
        Logger.error(listOfNotNull(code, message).joinToString(": "))

        return JSObject()
            .put("success", false)
            .put("code", code)
            .put("message", message)
    }

    /**
     * Rejects the call with the message and code from the object built above.
     */
    private fun handleFailure(throwable: Throwable, call: PluginCall) {
        val result = handleFailure(throwable)
        call.reject(result.getString("message"), result.getString("code"))
    }

    /**
     * The field comes from the point's own data type, while the unit lookup uses the given type.
     */
    private fun DataPoint.extractField(dataType: DataType): Pair<Any, String?> = extractField(dataType, this.dataType.fields.first())

    /**
     * FitPublicDataTypes.find pairs type and field with a unit handler; no match gives "n/a" for
     * both value and unit.
     */
    private fun DataPoint.extractField(dataType: DataType, field: Field): Pair<Any, String?> {
        val fitnessUnit = FitPublicDataTypes.find(dataType, field)

        return fitnessUnit?.evalDataPoint(this) ?: Pair("n/a", "n/a")
    }

    /**
     * ALL gives a JSArray of all points. Otherwise the first point object is changed in place: its
     * end is taken from the last point and its value becomes the sum. For example, values 3 and
     * 4.5 give 7.5, with the first point's start, unit and source.
     */
    private fun handleQueryResult(resultType: String, dataPoints: ArrayList<JSObject>): Any {
        return (
            if (resultType == "ALL") {
                JSArray(dataPoints)
            } else {
                if (dataPoints.isEmpty()) {
                    JSObject()
                } else {
                    // Putting start back onto the first point leaves it unchanged.
                    dataPoints.first().put("start", dataPoints.first().get("start"))
                        .put("end", dataPoints.last().get("end"))
                        .put(
                            "value",
                            dataPoints.fold(0.0) { acc, dataPoint -> acc + dataPoint.getDouble("value") }
                        )
                }
            }
            )
    }

    /**
     * Sent to JavaScript as their names through toString, for example "BAD_END_DATE".
     */
    enum class ErrorCode {
        AUTHORIZATION_NOT_DETERMINED,
        BAD_END_DATE,
        MISSING_PLUGIN_PARAMETER,
        PERMISSION_DENIED,
        TECHNICAL_ERROR,
        UNKNOWN_TYPE,
    }

    /**
     * The numeric code is what getGeneralInformation sends as gender.
     */
    enum class Gender(val code: Int) {
        UNSPECIFIED(0),
        FEMALE(1),
        MALE(2),
        OTHER(3)
    }

    /**
     * Carries an ErrorCode that handleFailure reports as the code; the message is optional and
     * becomes the reject message.
     */
    class HealthFitException(val code: ErrorCode, message: String? = null) :
        RuntimeException(message)
}
