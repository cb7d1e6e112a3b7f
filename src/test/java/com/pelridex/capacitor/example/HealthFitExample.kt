package com.pelridex.capacitor.example

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the plugin as its host does and feeds it the lines of the file named by -Dcalls, printing
 * each line and what came back.
 */
@RunWith(RobolectricTestRunner::class)
class HealthFitExample {
    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: error("name the calls with -Dcalls=FILE"))
        val device = Device()
        calls.readLines().filter { it.isNotBlank() }.forEach { line ->
            println("> $line")
            println("< ${device.run(line)}")
        }
        device.destroy()
    }
}
