package com.pelridex.capacitor.example

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Looper
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import peopleapi.PeopleApiServer

/**
 * Does what the device, its user and the web app do around MainActivity, under Robolectric: a line
 * is a call of the plugin ({"call": NAME, "options": {...}}), a Google account put on the device
 * ({"account": EMAIL}) or the person that the People API serves ({"person": {...}}).
 */
class Device {
    private val people = PeopleApiServer()
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity: MainActivity = controller.get()

    init {
        activity.config.put("HealthFit", JSObject().put("peopleRootUrl", people.rootUrl))
        controller.setup()
    }

    /** Runs one line; gives {"resolved": ...}, {"rejected": {message, code}} or {"unsettled": true}. */
    fun run(line: String): JSONObject {
        val json = JSONObject(line)
        return when {
            json.has("account") -> {
                AccountManager.get(activity).addAccountExplicitly(Account(json.getString("account"), "com.google"), null, null)
                JSONObject().put("device", "account added")
            }
            json.has("person") -> {
                people.setPerson(json.getJSONObject("person"))
                JSONObject().put("device", "person set")
            }
            else -> settle(call(json.getString("call"), json.optJSONObject("options")?.toString() ?: "{}"))
        }
    }

    fun call(method: String, options: String): CompletableFuture<JSObject> =
        activity.call("HealthFit", method, JSObject(options))

    /** Waits for the promise, as the user allows what is asked and sign-in screens return. */
    fun settle(promise: CompletableFuture<JSObject>): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (!promise.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            answerScreens()
            if (!promise.isDone) Thread.sleep(5)
        }
        return try {
            if (promise.isDone) JSONObject().put("resolved", promise.get()) else JSONObject().put("unsettled", true)
        } catch (e: ExecutionException) {
            val rejection = e.cause as PluginCall.Rejection
            JSONObject().put("rejected", JSONObject().put("message", rejection.message).put("code", rejection.code))
        }
    }

    private fun answerScreens() {
        val shadow = shadowOf(activity)
        shadow.lastRequestedPermission?.let { shadowOf(activity.application).grantPermissions(*it.requestedPermissions) }
        val started = shadow.nextStartedActivityForResult ?: return
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(started.intent.component?.className ?: return) as Class<Activity>
        val screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get())
        shadow.receiveResult(started.intent, screen.resultCode, screen.resultIntent)
    }

    fun destroy() {
        controller.pause().stop().destroy()
        people.stop()
    }
}
