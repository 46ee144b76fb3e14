/*
 * Drives ActMain's push-permission flow and PermissionManager's result handling. launch builds the
 * main screen and clears the cached preferences reader on the manager, which outlives each test.
 * The first test follows the notice dialog through submit, the permission request and the grant
 * that registers the device. The second shows that a denial after a rationale shows its dialog
 * only once. The third feeds results straight to the manager by request code and checks which
 * dialog, settings page, call or listener callback each branch produces.
 */
package com.quavolio.ticket

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.PermissionManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @get:Rule val api = ApiServerRule()

    /**
     * Each result array lines up with pushPermissions: granted grants both permissions, while
     * denied refuses phone state and grants notifications.
     */
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
    private val pushPermissions = arrayOf<String?>(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)

    private fun launch(): ActMain {
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // The manager is one per process: a new test's app gets a fresh preferences reader
        PermissionManager.getInstance(activity).cLogic = null
        return activity
    }

    @Test
    fun noticeSubmitStoresYAsksPermissionsAndGrantRegistersDevice() {
        val activity = launch()
        val notice = latestDialog() as DialogPermissionReq
        // Submitting stores "Y" so later starts skip the notice, then requests both push
        // permissions together under the FingerPush request code.
        notice.findViewById<android.view.View>(R.id.btn_submit).performClick()
        assertEquals("Y", CommonLogic(activity).GetPreferenceStringValue(Constants.PREF_KEY_PERMISSION_REQ_SHOW))
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(pushPermissions, request.requestedPermissions)
        assertEquals(Constants.MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN, request.requestCode)
        // Before the grant, the device info holds the error "504"; the grant result is what sets
        // activity to "A".
        assertEquals("504", deviceInfo().getString("error"))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        assertEquals("A", deviceInfo().getString("activity"))

        // A later start asks without the notice
        val again = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // The second start creates no dialog, so the latest one is still the first start's notice.
        assertSame(notice, latestDialog())
        assertArrayEquals(pushPermissions, shadowOf(again).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun denialAfterRationaleShowsDenyDialogOnce() {
        // Because a rationale is due for the phone-state permission, a denial shows the
        // explanation dialog.
        shadowOf(RuntimeEnvironmentApp.packageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val activity = launch()
        (latestDialog() as DialogPermissionReq).findViewById<android.view.View>(R.id.btn_submit).performClick()
        val code = Constants.MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN
        activity.onRequestPermissionsResult(code, pushPermissions, denied)
        val deny = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.permission_dialog_noti_request), shadowOf(deny).message.toString())
        // The device stays active even though the phone-state permission was denied.
        assertEquals("A", deviceInfo().getString("activity"))

        // A second check and denial in the same process must not stack another dialog: the latest
        // one is still the first deny dialog.
        PermissionManager.getInstance(activity).checkPermission(Constants.CHECK_PERMISSION_START_FOR_FINGERPUSH, true)
        activity.onRequestPermissionsResult(code, pushPermissions, denied)
        assertSame(deny, latestDialog())
    }

    @Test
    fun resultBranches() {
        val activity = launch()
        val manager = PermissionManager.getInstance(activity)
        val phone = arrayOf<String?>(Manifest.permission.READ_PHONE_STATE)
        val no = intArrayOf(PackageManager.PERMISSION_DENIED)
        val yes = intArrayOf(PackageManager.PERMISSION_GRANTED)

        // The manager picks each result branch by request code; a camera denial from the web
        // chooser shows the file-upload explanation.
        manager.onRequestPermissionsResult(Constants.MY_PERMISSION_REQUEST_CAMERA_ChromeClient, arrayOf(Manifest.permission.CAMERA), no)
        assertEquals(activity.getString(R.string.permission_dialog_file_upload_request), shadowOf(latestDialog() as AlertDialog).message.toString())

        manager.onRequestPermissionsResult(Constants.MY_PERMISSION_REQUEST_CALL_PHONE, arrayOf(Manifest.permission.CALL_PHONE), no)
        val callDeny = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.permission_dialog_call_request), shadowOf(callDeny).message.toString())
        callDeny.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A dialog button click is delivered through a handler message, so the looper must run
        // before the settings screen starts.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        // The settings page opens on this app's details, addressed by a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), settings.data)

        // A granted call permission places the call to the customer-service number at once.
        manager.onRequestPermissionsResult(Constants.MY_PERMISSION_REQUEST_CALL_PHONE, arrayOf(Manifest.permission.CALL_PHONE), yes)
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + activity.getString(R.string.setting_button_cs_number), call.dataString)

        var reported = -1
        manager.setPermissionManagerListener(object : PermissionManager.IPermissionManagerListener {
            override fun iPermissionManagerResult(gubun: Int) { reported = gubun }
        })
        // The storage codes are handled by code alone, so the phone permission passed here still
        // reports 0 to the listener on a grant.
        manager.onRequestPermissionsResult(Constants.MY_PERMISSION_REQUEST_STORAGE_ACTSETTING, phone, yes)
        assertEquals(0, reported)
        val before = latestDialog()
        manager.onRequestPermissionsResult(Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI, phone, no)
        // A denial under the notification screen's storage code opens a new dialog carrying the
        // notification message.
        assertNotSame(before, latestDialog())
        assertEquals(activity.getString(R.string.permission_dialog_noti_request), shadowOf(latestDialog() as AlertDialog).message.toString())
    }
}
