/*
 * Receives FCM pushes through the FingerPush listener and logs every key of each incoming bundle.
 * For messages FingerPush recognises as its own, it posts a notification whose tap opens ActMain.
 * The message id, mode, label and weblink are copied into the ActMain intent as extras. Both the
 * notification and its PendingIntent use the current time in milliseconds, truncated to Int, as
 * their ids.
 */
package com.quavolio.ticket

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import com.fingerpush.android.FingerNotification
import com.fingerpush.android.FingerPushFcmListener
import com.fingerpush.android.FingerPushManager
import com.quavolio.common.LogUtil

class IntentService : FingerPushFcmListener() {

    override fun onMessage(context: Context?, bundle: Bundle?) {
        if (bundle != null) {
            for (key in bundle.keySet()) {
                // bundle.get(key) can be null; Kotlin's nullable toString turns that into the text
                // null instead of throwing.
                val value = bundle.get(key).toString()
                LogUtil.i("aaaFingerPush....."+key+" = "+value)
            }

            if (FingerPushManager.isFingerPush(bundle)) {        // 수신메시지가 FingerPush단말로 부터 전송되었는지 체크한다.
                val intent = Intent(this, ActMain::class.java)

                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("msgTag", FingerPushManager.getMessageId(bundle))
                intent.putExtra("mode", FingerPushManager.getPushMode(bundle))
                intent.putExtra("label", FingerPushManager.getMessageLabel(bundle))
                // When "data.weblink" is absent, the template passes the text "null".
                intent.putExtra("weblink", "${bundle.get("data.weblink")}")

                // A time-based request code keeps each notification's PendingIntent distinct, so
                // FLAG_CANCEL_CURRENT does not cancel an earlier notification's intent.
                // FLAG_IMMUTABLE keeps its extras fixed.
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val finger = FingerNotification(this)
                finger.setNotificationIdentifier(System.currentTimeMillis().toInt())
                finger.setIcon(R.mipmap.ic_launcher)
                finger.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

                // Notification channels exist only from API 26 on, so the channel with id "0",
                // named after the app, is created only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    finger.createChannel("0", getString(R.string.app_name))
                }

                finger.showNotification(bundle, pendingIntent)
            }
        }
    }

}
