/*
 * Handles a tap on a music card's storage permission prompt. If the system says a rationale is
 * due, it opens the app details settings page and ignores any launch failure. Otherwise it
 * requests storage and audio recording permissions one at a time. A granted storage permission
 * sends a READ_STORAGE_PERMISSION broadcast. The subscription is stored as the holder's item view
 * tag so MusicTargetAdapter can dispose it when the view is recycled.
 */
package com.oe.platform.android.styles.sim.adapter

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import com.oe.platform.android.activity.MainActivity
import io.reactivex.functions.Consumer

class PermissionClickListener(private val activity: MainActivity, private val holder: MusicHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        // When a rationale is due, the app's system settings page is opened instead of asking again
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.oe.platform.android.main"))
                activity.startActivity(intent)
            } catch (e: Exception) {
            }
        } else {
            val disposable = com.tbruyelle.rxpermissions2.RxPermissions(activity).requestEach("android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                .subscribe(object : Consumer<com.tbruyelle.rxpermissions2.Permission> {
                    override fun accept(permission: com.tbruyelle.rxpermissions2.Permission) {
                        if (permission.granted) {
                            if (permission.name == "android.permission.READ_EXTERNAL_STORAGE") {
                                activity.sendBroadcast(Intent("READ_STORAGE_PERMISSION"))
                            }
                        }
                    }
                })
            val itemView = holder.itemView
            // This overwrites any earlier tag, so only the latest request is disposed on recycle.
            itemView.setTag(disposable)
        }
    }
}
