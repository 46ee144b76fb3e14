/*
 * Sends FamilyLogin login and logout requests through the wrapped Activity and holds a FamilyUser
 * that the caller supplies. Normal and forced login both use REQUEST_CODE_LOGIN and differ only in
 * the final flag passed to requestLogin. Logout uses REQUEST_CODE_LOGOUT. Call setFamilyUser
 * before addCookieManager, because while the user is null that method does nothing.
 */
package com.quavolio.common

import android.app.Activity
import android.content.Context
import com.quavolio.appstore.familylogin.FamilyLogin
import com.quavolio.appstore.familylogin.FamilyUser

/**
 * Every request runs only when Constants.isCremaTab is true. The context must be an Activity or
 * the cast throws.
 */
class FamilyLoginManager(mContext: Context) {

    companion object {
        var FAMILY_LOGIN_REGIST: Int = 0
        var FAMILY_LOGIN_UNREGIST: Int = 1
        var CREMA_TAB_AUTO_LOGIN: Int = 2
        var CREMA_TAB_AUTO_LOGIN_COOKIE_SYNC: Int = 3
        var FAMILY_LOGOUT: Int = 4

        /**
         * These request codes are passed to FamilyLogin together with the Activity.
         */
        val REQUEST_CODE_LOGIN = 1000
        val REQUEST_CODE_LOGOUT = 2000
        val REQUEST_CODE_LOGIN_FORCE = 3000
    }

    private var mFamilyUser: FamilyUser? = null
    internal var mContext: Context = mContext

    init {
        // This expression only reads the flag; it changes no state.
        Constants.isCremaTab
    }

    fun familyLoginLogin() {
        if (Constants.isCremaTab) {
            FamilyLogin.requestLogin((mContext as Activity), REQUEST_CODE_LOGIN, false)
        }
    }

    fun familyLoginLoginForce() {
        if (Constants.isCremaTab) {
            FamilyLogin.requestLogin((mContext as Activity), REQUEST_CODE_LOGIN, true)
        }
    }

    fun familyLoginLogout() {
        if (Constants.isCremaTab) {
            FamilyLogin.requestLogout((mContext as Activity), REQUEST_CODE_LOGOUT)
        }
    }

    fun setFamilyUser(familyUser: FamilyUser?) {
        mFamilyUser = familyUser
    }

    fun getFamilyUser(): FamilyUser? {
        return mFamilyUser
    }

    fun addCookieManager() {
        if (mFamilyUser != null) {
            // Both https and http wildcard patterns are registered, so cookies apply to every
            // subdomain over either scheme.
            mFamilyUser!!.addCookieManager("https://*.quavolio.com")
            mFamilyUser!!.addCookieManager("http://*.quavolio.com")
        }
    }
}
