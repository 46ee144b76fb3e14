/*
 * Delivers push payloads to IntentService and follows the posted notification into ActMain.
 * deliver runs the service once with a payload as its extras, and onlyNotification asserts that
 * exactly one notification was posted and returns it. A tap is simulated by building ActMain from
 * the intent saved in the notification's PendingIntent. The main looper is then advanced, because
 * the link loads only after a delay.
 */
package com.quavolio.ticket

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val api = ApiServerRule()

    private fun deliver(bundle: Bundle) {
        val app = RuntimeEnvironment.getApplication()
        // create then startCommand runs the service's command path once with these extras; 0 and 1
        // are the flags and start id that onStartCommand receives.
        Robolectric.buildService(IntentService::class.java, Intent(app, IntentService::class.java).putExtras(bundle))
            .create().startCommand(0, 1)
    }

    private fun onlyNotification(): Notification {
        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val posted = shadowOf(nm).allNotifications
        assertEquals(1, posted.size)
        return posted[0]
    }

    @Test
    fun fingerPushMessageNotifiesAndItsTapLoadsTheLinkLater() {
        val link = "https://m.ticket.shop.example/Perf/Detail/PerfInfo.aspx?IdPerf=1"
        deliver(Bundle().apply {
            // The payload keys carry a "data." prefix; the tap intent carries them without it, as
            // msgTag and weblink show.
            putString("data.msgTag", "77"); putString("data.mode", "LNGT"); putString("data.label", "event")
            putString("data.title", "Title"); putString("data.message", "Body"); putString("data.weblink", link)
        })
        // A payload without those keys posts nothing, which the count of one in onlyNotification
        // proves.
        deliver(Bundle().apply { putString("title", "not from FingerPush") })

        val posted = onlyNotification()
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT))

        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(ActMain::class.java.name, open.component!!.className)
        assertEquals("77", open.getStringExtra("msgTag"))
        val activity = Robolectric.buildActivity(ActMain::class.java, open).setup().get()
        // The link is not loaded during setup; only after the looper advances 2000 ms does it
        // replace the page.
        assertEquals(false, shadowOf(activity.wvContent).lastLoadedUrl == link)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(link, shadowOf(activity.wvContent).lastLoadedUrl)

        // The same extras with a page of the site's booking host load too; another host's page does not
        val booking = "https://mobile.booking.example/Perf/Detail/PerfInfo.aspx?IdPerf=314"
        // Only weblink is swapped, so msgTag and the other extras stay those of the first message.
        val site = Robolectric.buildActivity(ActMain::class.java, Intent(open).putExtra("weblink", booking)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(booking, shadowOf(site.wvContent).lastLoadedUrl)
        val foreign = Robolectric.buildActivity(ActMain::class.java,
            Intent(open).putExtra("weblink", "https://pages.example.net/Perf.aspx")).setup().get()
        // The URL is captured before the delay, so the check shows the delayed step loaded nothing
        // for the foreign host.
        val loaded = shadowOf(foreign.wvContent).lastLoadedUrl
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(loaded, shadowOf(foreign.wvContent).lastLoadedUrl)
    }

    @Test
    fun messageWithoutLinkNotifiesAndItsTapLoadsNothingMore() {
        deliver(Bundle().apply {
            putString("data.msgTag", "5151"); putString("data.mode", "DEFT"); putString("data.label", "notice")
            putString("data.title", "Title"); putString("data.message", "Body")
        })

        val open = shadowOf(onlyNotification().contentIntent).savedIntent
        // A missing link reaches the tap intent as the text "null" rather than as an absent extra,
        // and nothing more loads after the delay.
        assertEquals("null", open.getStringExtra("weblink"))
        val activity = Robolectric.buildActivity(ActMain::class.java, open).setup().get()
        val loaded = shadowOf(activity.wvContent).lastLoadedUrl
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(loaded, shadowOf(activity.wvContent).lastLoadedUrl)
    }
}
