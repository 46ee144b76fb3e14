package com.quavolio.ticket

import android.app.Dialog
import android.os.Looper
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.stub.TicketApiServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the stand-in ticket API server as the JVM's HTTP proxy for one test, publishing [version]. */
class ApiServerRule(private val version: String = BuildConfig.VERSION_NAME) : ExternalResource() {
    lateinit var server: TicketApiServer

    override fun before() {
        server = TicketApiServer(version)
        server.start()
        // Process-wide state that a real process starts without
        CommonLogic.loginFlag = false
        Constants.isCremaTab = false
        System.clearProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.FILE_PROPERTY)
    }

    override fun after() {
        server.stop()
    }
}

/** Runs the main looper until [done] holds, letting the app's own threads and Lottie's loader finish. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** What the FingerPush stand-in answers for this device: its state, or {"error": code} while unregistered. */
fun deviceInfo(): org.json.JSONObject {
    var info = org.json.JSONObject()
    com.fingerpush.android.FingerPushManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
        .getDeviceInfo(object : com.fingerpush.android.NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, data: org.json.JSONObject?) { info = data!! }
            override fun onError(code: String?, message: String?) { info = org.json.JSONObject().put("error", code) }
        })
    shadowOf(Looper.getMainLooper()).idle()
    return info
}

object RuntimeEnvironmentApp {
    fun packageManager(): android.content.pm.PackageManager = org.robolectric.RuntimeEnvironment.getApplication().packageManager
}
