/*
 * Shows a chat bot as the entire content of this screen, built by DeepConverseSDK from a fixed bot
 * domain and name plus string metadata. Callers go through start, which packs a map into intent
 * extras, or through the string overload, which first parses the string with ChatMetaFieldAdapter.
 * onCreate reads the extras back into a map for the SDK. The SDK view can close the screen through
 * its web view callback, and onDestroy releases it.
 */
package com.lansalor.helpcenter.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.lansalor.helpcenter.utils.ChatMetaFieldAdapter
import com.lansalor.helpcenter.utils.OrientationManager
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.deepconverse.android_sdk.DeepConverseSDK

class ChatActivity : AppCompatActivity() {

    /**
     * Set in onCreate and kept until onDestroy so the view can be torn down, then nulled.
     */
    private var deepConverseSDK: DeepConverseSDK? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initOrientationManager()
        initActionBar()
        setupDeepConverseSdk(BOT_DOMAIN, BOT_NAME)
    }

    override fun onDestroy() {
        super.onDestroy()
        deepConverseSDK?.destroyView()
        deepConverseSDK = null
    }

    private fun initOrientationManager() {
        OrientationManager.init(this)
    }

    private fun initActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
    }

    private fun setupDeepConverseSdk(botDomain: String, botName: String) {
        // The SDK object is itself the view: it fills its parent, loads, and then becomes the
        // content view. Its callback finishes the activity.
        deepConverseSDK = DeepConverseSDK(this, botDomain, botName, getMetadata()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            setWebViewCallback { finish() }
            load()
            setContentView(this)
        }
    }

    private fun getMetadata(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // Bundle.getString returns the default for missing or non-String values, so such keys map
        // to an empty string. No extras yields an empty map.
        intent.extras?.let { bundle ->
            bundle.keySet().forEach { key ->
                val value = bundle.getString(key, "")
                map[key] = value
            }
        }
        return map
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }

    companion object {
        private const val BOT_DOMAIN = "arlo"
        private const val BOT_NAME = "chat-v1"

        fun start(context: Context, metadata: Map<String, String> = emptyMap()) {
            val starter = Intent(context, ChatActivity::class.java)
            // Each map entry becomes one string extra, e.g. mapOf("lang" to "en") gives an extra
            // lang = "en". An empty map adds no keys.
            starter.putExtras(bundleOf(*metadata.toList().toTypedArray()))
            context.startActivity(starter)
        }

        fun start(context: Context, dataString: String) {
            // Any failure while parsing, including throwables that are not exceptions, is logged,
            // and the chat opens with no metadata instead.
            val resultMetadata = try {
                ChatMetaFieldAdapter().convert(dataString)
            } catch (e: Throwable) {
                ArloLog.e(TAG, "Failed to convert chat metadata", e)
                emptyMap()
            }
            ArloLog.d(TAG, "Starting chat with dataString = $dataString, resultMetadata - $resultMetadata")
            start(context, resultMetadata)
        }
    }
}
