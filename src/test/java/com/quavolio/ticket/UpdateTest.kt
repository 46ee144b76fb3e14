/*
 * Tests the app's two update paths. A version the API server rule publishes is compared by
 * CommonLogic.checkVersion with the installed one, and answered with a framework alert. A Remote
 * Config JSON is sorted by Utils.isForceUpdate into forced, optional or no update, and answered at
 * launch with an AppCompat alert. Each Remote Config test writes its JSON to a temporary file and
 * points the stub's system property at it before building ActMain.
 */
package com.quavolio.ticket

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quavolio.common.CommonLogic
import com.quavolio.common.Utils
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val api = ApiServerRule()
    @get:Rule val folder = TemporaryFolder()

    /**
     * targets is pasted inside the targetVersion brackets as written, so "\"1.3.15\"" yields
     * ["1.3.15"] and the default yields an empty array; the two fixed messages let assertions tell
     * which one was picked.
     */
    private fun config(min: String, cur: String, targets: String = "") =
        """{"minVersion":"$min","curVersion":"$cur","targetVersion":[$targets],"optionalMessage":"may update","essentialMessage":"must update"}"""

    /** Publishes [json] under the Remote Config key that Android 8 and later read, then starts the app. */
    private fun launchWithRemoteConfig(json: String): ActMain {
        val file = File(folder.root, "remote.json")
        // The config is stored as a string value, not a nested object, so "{not json" can travel
        // inside a file that is itself valid JSON.
        file.writeText(org.json.JSONObject().put("ticket_aosVersionInfo_over_8", json).toString())
        // The Remote Config stub reads this file when it fetches, so the property must be set
        // before the activity is built.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The cast throws ClassCastException if the latest dialog is the framework kind that the
     * version check shows.
     */
    private fun latestAppCompatDialog() = latestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun newerPublishedVersionOffersTheMarket() {
        api.server.setLatestVersion("9.0.0")
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        assertTrue(CommonLogic(activity).checkVersion())
        idleUntil { latestDialog() is android.app.AlertDialog }
        val dialog = latestDialog() as android.app.AlertDialog
        assertEquals(activity.getString(R.string.msg_app_update), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.quavolio.ticket", shadowOf(activity).nextStartedActivity.dataString)

        // Numbers, not text: 1.10.0 is newer than 1.3.15, 1.3.9 is not
        api.server.setLatestVersion("1.10.0")
        // Parts compare as numbers: against 1.3.15, 1.10.0 wins at the second part (10 > 3) and
        // 1.3.9 loses at the third (9 < 15), whereas text order would put "1.3.9" first.
        assertTrue(CommonLogic(activity).checkVersion())
        api.server.setLatestVersion("1.3.9")
        assertFalse(CommonLogic(activity).checkVersion())
    }

    @Test
    fun forcedUpdateHasOnlyOkWhichOpensTheMarketAndFinishes() {
        val activity = launchWithRemoteConfig(config("1.4.0", "1.4.0"))
        val dialog = latestAppCompatDialog()
        // takeIf turns a present but hidden negative button into null, so this passes whether the
        // button is absent or only invisible.
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == android.view.View.VISIBLE })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val market: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=com.quavolio.ticket", market.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionalUpdateCanBeCancelled() {
        val activity = launchWithRemoteConfig(config("1.0.0", "1.3.16"))
        val dialog = latestAppCompatDialog()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!activity.isFinishing && !dialog.isShowing)
    }

    @Test
    fun unreadableConfigIsReportedToCrashlytics() {
        // The Crashlytics stub is one shared instance that keeps entries from earlier tests, so
        // the test measures growth by one.
        val crashlytics = FirebaseCrashlytics.getInstance()
        val logs = crashlytics.logs.size
        val recorded = crashlytics.exceptions.size
        launchWithRemoteConfig("{not json")
        assertEquals(logs + 1, crashlytics.logs.size)
        assertTrue(crashlytics.logs.last().contains("{not json"))
        assertEquals(recorded + 1, crashlytics.exceptions.size)
    }

    /**
     * As asserted here, code 1 means forced, 2 optional and 0 none; for 1.3.15 against minVersion
     * and curVersion 1.3.9, 15 > 9 at the third part, so nothing is due.
     */
    @Test
    fun forceUpdateRules() {
        // Below minVersion: forced, with the essential message
        assertEquals(1, Utils.isForceUpdate(config("1.3.16", "1.4.0"), "1.3.15").isForceUpdateCheck())
        assertEquals("must update", Utils.isForceUpdate(config("1.3.16", "1.4.0"), "1.3.15").getMsg())
        // Numbers, not text: 1.3.15 is above 1.3.9
        assertEquals(0, Utils.isForceUpdate(config("1.3.9", "1.3.9"), "1.3.15").isForceUpdateCheck())
        // Below curVersion, or a listed target: optional, with the optional message
        assertEquals(2, Utils.isForceUpdate(config("1.0", "1.3.20"), "1.3.15").isForceUpdateCheck())
        // curVersion equal to the app version is not an update by itself; only the targetVersion
        // entry 1.3.15 makes this optional.
        assertEquals("may update", Utils.isForceUpdate(config("1.0", "1.3.15", "\"1.3.15\""), "1.3.15").getMsg())
        assertEquals(0, Utils.isForceUpdate(config("1.0", "1.3.15", "\"1.3.14\""), "1.3.15").isForceUpdateCheck())
        // With curVersion and the other fields absent, isForceUpdate must throw JSONException; the
        // AssertionError is no JSONException, so it escapes the catch and fails the test.
        try {
            Utils.isForceUpdate("""{"minVersion":"1.0"}""", "1.3.15")
            throw AssertionError("unreadable JSON must throw")
        } catch (expected: JSONException) {
        }
    }
}
