package com.quavolio.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.quavolio.common.data.ResForceUpdate
import org.json.JSONObject

object Utils {

    private const val UPDATE_NONE = 0
    private const val UPDATE_FORCE = 1
    private const val UPDATE_OPTIONAL = 2

    class ForceUpdateCheckResult(private val check: Int, private val msg: String) {
        fun isForceUpdateCheck(): Int = check
        fun getMsg(): String = msg
    }

    /**
     * Reads the Remote Config JSON (the fields of ResForceUpdate): a version below minVersion must
     * update (essentialMessage); one below curVersion or listed in targetVersion may update
     * (optionalMessage). Unreadable JSON throws.
     */
    fun isForceUpdate(json: String, appVersion: String): ForceUpdateCheckResult {
        val obj = JSONObject(json)
        val targets = obj.getJSONArray("targetVersion")
        val info = ResForceUpdate(
            obj.getString("minVersion"),
            obj.getString("curVersion"),
            MutableList(targets.length()) { targets.getString(it) },
            obj.getString("optionalMessage"),
            obj.getString("essentialMessage")
        )
        return when {
            compareVersion(appVersion, info.minVersion) < 0 -> ForceUpdateCheckResult(UPDATE_FORCE, info.essentialMessage)
            compareVersion(appVersion, info.curVersion) < 0 || info.targetVersion.any { compareVersion(appVersion, it) == 0 } ->
                ForceUpdateCheckResult(UPDATE_OPTIONAL, info.optionalMessage)
            else -> ForceUpdateCheckResult(UPDATE_NONE, "")
        }
    }

    /**
     * Compares versions by number part by part, so "1.3.15" is above "1.3.9"; a missing part counts as 0.
     */
    fun compareVersion(a: String, b: String): Int {
        val pa = a.trim().split(".").map { it.toInt() }
        val pb = b.trim().split(".").map { it.toInt() }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val diff = pa.getOrElse(i) { 0 } - pb.getOrElse(i) { 0 }
            if (diff != 0) {
                return diff
            }
        }
        return 0
    }

    /**
     * Opens this app's market page and, when finish is true, closes the activity.
     */
    fun goMarket(activity: Activity, finish: Boolean) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        if (finish) {
            activity.finish()
        }
    }
}
