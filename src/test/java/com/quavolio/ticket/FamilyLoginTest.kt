/*
 * Checks the sign-in hand-off between ActMain and a separate app store. installAppStore registers
 * the store package and its sign-in and sign-out screens on the shadow package manager, so
 * ActMain's implicit requests resolve; user builds the result extras that are handed back. The
 * login test must install the store before the activity is set up, because the missing-store test
 * shows that without it the download page opens instead. The parse test checks those extras on
 * their own, away from any activity.
 */
package com.quavolio.ticket

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.webkit.CookieManager
import com.quavolio.appstore.familylogin.FamilyLogin
import com.quavolio.common.Constants
import com.quavolio.common.FamilyLoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FamilyLoginTest {
    @get:Rule val api = ApiServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** The family app store is on the device with its sign-in and sign-out screens. */
    private fun installAppStore() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = FamilyLogin.APPSTORE_PACKAGE })
        for (action in listOf(R.string.action_login, R.string.action_logout)) {
            // The action here is a resource id, so it only serves to make the two screen names
            // differ.
            val screen = ComponentName(FamilyLogin.APPSTORE_PACKAGE, "store.Screen$action")
            pm.addActivityIfNotPresent(screen)
            // The DEFAULT category is added because implicit activity intents only match filters
            // that declare it.
            pm.addIntentFilterForActivity(screen, IntentFilter(app.getString(action)).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /**
     * These are the five extras parseLoginIntent reads; the parse test shows that an intent
     * without them yields null.
     */
    private fun user(): Intent = Intent()
        .putExtra(FamilyLogin.EXTRA_ID, "member01").putExtra(FamilyLogin.EXTRA_DEVICE_ID, "dev-1")
        .putExtra(FamilyLogin.EXTRA_USER_NUMBER, "12345").putExtra(FamilyLogin.EXTRA_AUTH_TOKEN, "token")
        .putExtra(FamilyLogin.EXTRA_COOKIES, "[\"ServiceCookies=abc\"]")

    @Test
    fun signInThroughTheAppStoreSetsItsCookiesAndReloadsTheHub() {
        installAppStore()
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // With the store installed, setup alone starts its sign-in screen for a result, and the
        // WebView loads nothing until that result arrives.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(app.getString(R.string.action_login), request.intent.action)
        assertEquals(FamilyLoginManager.REQUEST_CODE_LOGIN, request.requestCode)
        assertNull(shadowOf(activity.wvContent).lastLoadedUrl)

        // Handing back RESULT_OK with the user extras sets the cookie from the JSON array and
        // loads the hub URL with the app version appended as APP_V.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, user())
        assertEquals("ServiceCookies=abc", CookieManager.getInstance().getCookie("https://*.quavolio.com"))
        assertEquals(Constants.URL_HOME_APP_HUB + "&APP_V=1.3.15", shadowOf(activity.wvContent).lastLoadedUrl)

        // Sign-out goes through a new manager on the same activity; a RESULT_OK with no data shows
        // the "logout" toast.
        FamilyLoginManager(activity).familyLoginLogout()
        val logout = shadowOf(activity).nextStartedActivityForResult
        assertEquals(app.getString(R.string.action_logout), logout.intent.action)
        shadowOf(activity).receiveResult(logout.intent, Activity.RESULT_OK, null)
        assertEquals("logout", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingAppStoreOpensItsDownloadPage() {
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // With no store installed, the request opens the download page rather than a sign-in
        // screen.
        FamilyLogin.requestLogin(activity, FamilyLoginManager.REQUEST_CODE_LOGIN, false)
        assertEquals(app.getString(R.string.appstore_down_url), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun parseLoginIntentNeedsTheUserExtras() {
        val parsed = FamilyLogin.parseLoginIntent(user())!!
        assertEquals(listOf("member01", "dev-1", "12345", "token", "[\"ServiceCookies=abc\"]"),
            listOf(parsed.id, parsed.deviceId, parsed.userNumber, parsed.authToken, parsed.cookies))
        // The same user twice is one user in a set
        assertEquals(1, hashSetOf(parsed, FamilyLogin.parseLoginIntent(user())).size)
        // Both an empty intent and a null one give null, not a user with blank fields.
        assertNull(FamilyLogin.parseLoginIntent(Intent()))
        assertNull(FamilyLogin.parseLoginIntent(null))
    }
}
