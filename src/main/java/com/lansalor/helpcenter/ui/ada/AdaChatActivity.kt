/*
 * Hosts an embedded Ada chat view that AdaChatPresenter drives. The activity binds itself as the
 * presenter's view in onCreate and forwards onStart and onStop to it. That lets the presenter
 * decide on each start whether to wipe the chat before initializing it. The presenter calls back
 * through setAdaChat and resetAdaChat, and start builds the launch intent with the extra key the
 * presenter reads.
 */
package com.lansalor.helpcenter.ui.ada

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.lansalor.helpcenter.databinding.AdaChatActivityBinding
import com.lansalor.helpcenter.utils.OrientationManager
import com.lansalor.helpcenter.utils.preferences.AdaPreferenceManager
import support.ada.embed.widget.AdaEmbedView

@Deprecated("Use [ChatActivity] with integration DeepConverseChat")
class AdaChatActivity : AppCompatActivity(), AdaChatContract.View {

    private lateinit var binding: AdaChatActivityBinding
    /**
     * Built lazily on first access, which is presenter.bind in onCreate, so the launch intent is
     * already available; a missing extra becomes an empty string.
     */
    val presenter by lazy {
        AdaChatPresenter(
            intent.getStringExtra(DATA_STRING_BUNDLE_KEY).orEmpty(),
            AdaPreferenceManager(applicationContext)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdaChatActivityBinding.inflate(layoutInflater)
        OrientationManager.init(activity = this)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        presenter.bind(this)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        presenter.onViewVisible()
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unbind()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Called on every onStart, so the embed view is initialized again each time the activity
     * becomes visible, after any reset.
     */
    override fun setAdaChat(locale: String, handle: String, metaFields: Map<String, String>) {
        binding.adaChatView.initialize(
            AdaEmbedView.Settings.Builder(handle)
                .greetings(ADA_CHAT_GREETING_ID)
                .language(locale)
                .metaFields(metaFields)
                .build()
        )
    }

    override fun resetAdaChat() {
        // Deletes the stored history before resetting the widget, so the following setAdaChat
        // starts a fresh conversation.
        binding.adaChatView.run {
            deleteHistory()
            reset()
        }
    }

    override fun startLoading() {
        // do nothing
    }

    override fun stopLoading() {
        // do nothing
    }

    override fun post(runnable: () -> Unit): Boolean {
        runOnUiThread {
            // Every lifecycle state except DESTROYED is at or above INITIALIZED, so the runnable
            // is dropped only once the activity is destroyed; the method returns true either way.
            if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                runnable.invoke()
            }
        }
        return true
    }

    companion object {
        private const val ADA_CHAT_GREETING_ID = "604b7eef530ab3fc5f94b562"
        private const val DATA_STRING_BUNDLE_KEY = "DATA_STRING_BUNDLE_KEY"

        @JvmStatic
        fun start(context: Context, metaFields: String) {
            with(Intent(context, AdaChatActivity::class.java)) {
                putExtra(DATA_STRING_BUNDLE_KEY, metaFields)
                context.startActivity(this)
            }
        }
    }
}
