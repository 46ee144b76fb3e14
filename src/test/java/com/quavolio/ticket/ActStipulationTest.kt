/*
 * A Robolectric test that opens ActStipulation and checks its title text, that its WebView loads
 * URL_STIPULATION, and that the title's back button finishes the screen.
 */
package com.quavolio.ticket

import android.widget.TextView
import com.quavolio.common.ActStipulation
import com.quavolio.common.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActStipulationTest {

    @Test
    fun opensTermsAndBackCloses() {
        val activity = Robolectric.buildActivity(ActStipulation::class.java).setup().get()
        assertEquals(activity.getString(R.string.title_stipulation), activity.findViewById<TextView>(R.id.tv_view_title).text.toString())
        // The shadow reports the last URL passed to loadUrl, so this checks the load started in
        // onCreate.
        assertEquals(Constants.URL_STIPULATION, shadowOf(activity.wvContent).lastLoadedUrl)
        activity.findViewById<android.view.View>(R.id.btn_title_prev).performClick()
        assertTrue(activity.isFinishing)
    }
}
