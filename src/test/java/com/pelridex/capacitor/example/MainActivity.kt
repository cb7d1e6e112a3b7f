package com.pelridex.capacitor.example

import android.os.Bundle
import com.getcapacitor.BridgeActivity
import com.pelridex.capacitor.HealthFit

/**
 * The app's activity, as a Capacitor app has it: it registers the plugin with the host.
 */
class MainActivity : BridgeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        registerPlugin(HealthFit::class.java)
        super.onCreate(savedInstanceState)
    }
}
