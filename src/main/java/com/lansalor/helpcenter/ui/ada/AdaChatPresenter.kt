/*
 * Decides, each time the Ada chat becomes visible, whether to wipe the previous conversation, and
 * then configures the chat. It parses the data string into meta fields and compares them and the
 * clock with values kept in AdaPreferenceManager: the visited flag, the last init time and the
 * last product name. It then updates those values and passes the locale, the handle and the fields
 * to the view.
 */
package com.lansalor.helpcenter.ui.ada

import com.lansalor.helpcenter.model.HelpCenterWebConfiguration
import com.lansalor.helpcenter.utils.ChatMetaFieldAdapter
import com.lansalor.helpcenter.utils.preferences.AdaPreferenceManager
import com.lansalor.logger.ArloLog
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Deprecated("Use [ChatActivity] with integration DeepConverseChat")
class AdaChatPresenter(
    val metaFieldDataString: String,
    val adaPreferenceManager: AdaPreferenceManager
) : AdaChatContract.Presenter() {

    /**
     * Set on each onViewVisible; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metaProductName: String

    override fun onViewVisible() {
        convertMetaFields(metaFieldDataString).run {
            metaProductName = this[ADA_CHAT_META_PRODUCT_NAME_KEY].orEmpty()
            val resetChatRequestedInMetaField =
                this[ADA_CHAT_META_RESET_CHAT_KEY].equals("true", ignoreCase = true)
            if (shouldResetAdaChat(
                    resetChatRequestedInMetaField,
                    adaPreferenceManager.isAdaVisitedAtLeastOnce,
                    adaPreferenceManager.adaInitTimestamp,
                    System.currentTimeMillis(),
                    lastProductName = adaPreferenceManager.adaProductName,
                    currentProductName = metaProductName
                )
            ) {
                view?.resetAdaChat()
                adaPreferenceManager.adaInitTimestamp = System.currentTimeMillis()
                // After a reset the stored product name follows the new fields, so the next start
                // compares against it.
                adaPreferenceManager.adaProductName = metaProductName
            } else {
                // On a first visit without a reset, the product name is recorded and the flag is
                // set, so later starts can detect a product change.
                if (!adaPreferenceManager.isAdaVisitedAtLeastOnce) {
                    adaPreferenceManager.adaProductName = metaProductName
                    adaPreferenceManager.isAdaVisitedAtLeastOnce = true
                }
                // The timestamp is refreshed on every start, so expiry counts 24 hours from the
                // last time the chat was shown, not from when it was first opened.
                adaPreferenceManager.adaInitTimestamp = System.currentTimeMillis()
            }

            view?.setAdaChat(
                locale = getLanguage(),
                handle = getHandle(),
                metaFields = this
            )
        }
    }

    private fun convertMetaFields(metaFieldDataString: String): Map<String, String> {
        return ChatMetaFieldAdapter().convert(metaFieldDataString)
    }
    private fun getLanguage(): String = Locale.getDefault().language

    private fun getHandle(): String =
        if (HelpCenterWebConfiguration.current.isProdBuild)
            ADA_CHAT_PROD_HANDLE
        else
            ADA_CHAT_DEV_HANDLE

    private fun shouldResetAdaChat(
        resetChatRequestedInMetaField: Boolean,
        isAdaVisitedAtLeastOnce: Boolean,
        lastInitTimestamp: Long,
        currentTimestamp: Long,
        expiryLimit: Long = ADA_CHAT_SESSION_EXPIRY_LIMIT.toLong(DurationUnit.MILLISECONDS),
        lastProductName: String,
        currentProductName: String
    ): Boolean {
        // Example: the chat was visited before, the product is unchanged and the last init was at
        // 10:00. At 09:59 the next day the gap is 86,340,000 ms, under the 86,400,000 ms limit, so
        // there is no reset. At 10:00 the gap equals the limit and the chat resets. A first visit
        // resets only when the meta field requests it.
        return when {
            resetChatRequestedInMetaField -> true

            isAdaVisitedAtLeastOnce -> {
                if (currentTimestamp - lastInitTimestamp >= expiryLimit) {
                    ArloLog.i(AdaChatPresenter::class.java.simpleName, "Ada chat has reached session expiry. Resetting chat.")
                    true
                } else if (lastProductName != currentProductName) {
                    ArloLog.i(AdaChatPresenter::class.java.simpleName, "Ada chat metafield productName has " +
                        "changed from $lastProductName to $currentProductName. Resetting chat.")
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }

    companion object {
        private const val ADA_CHAT_DEV_HANDLE = "arlo-dev"
        private const val ADA_CHAT_PROD_HANDLE = "arlo"
        private const val ADA_CHAT_META_RESET_CHAT_KEY = "resetChat"
        private const val ADA_CHAT_META_PRODUCT_NAME_KEY = "productName"
        private val ADA_CHAT_SESSION_EXPIRY_LIMIT = 24.toDuration(DurationUnit.HOURS)
    }
}
