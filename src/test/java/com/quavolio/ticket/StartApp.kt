package com.quavolio.ticket

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.quavolio.stub.TicketApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): Robolectric, the app's host, launches the manifest's launcher activity
 * with the stand-in API server as the HTTP proxy, and this prints what the screen then holds.
 * Not one of the tests: its name is outside surefire's default includes.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = TicketApiServer(BuildConfig.VERSION_NAME)
        server.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, launch).setup().get()
            println("Screen: " + screen.simpleName)
            println("WebView loaded: " + shadowOf(activity.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            println("Dialog showing: " + (dialog?.let { it.javaClass.simpleName + " - " + it.findViewById<TextView>(R.id.txt_01)?.text } ?: "none"))
            val tabs = mapOf(
                R.id.iv_tab_home to "home", R.id.iv_tab_genre to "genre", R.id.iv_tab_back to "back", R.id.iv_tab_next to "next",
                R.id.iv_tab_search to "search", R.id.iv_tab_setting to "settings", R.id.iv_tab_top to "top", R.id.iv_tab_refresh to "refresh"
            )
            println("Tab bar visible: " + tabs.filterKeys { activity.findViewById<View>(it).visibility == View.VISIBLE }.values.joinToString(", "))
        } finally {
            server.stop()
        }
    }
}
