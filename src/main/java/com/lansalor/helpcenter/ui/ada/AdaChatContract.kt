/*
 * Pairs the Ada chat screen's view operations, setting up and resetting the chat, with a presenter
 * type built on BasePresenter.
 */
package com.lansalor.helpcenter.ui.ada

import com.lansalor.helpcenter.ui.base.BasePresenter
import com.lansalor.helpcenter.ui.base.BaseView

@Deprecated("Use [ChatActivity] with integration DeepConverseChat")
interface AdaChatContract {

    interface View : BaseView {
        fun setAdaChat(locale: String, handle: String, metaFields: Map<String, String>)
        fun resetAdaChat()
    }

    abstract class Presenter : BasePresenter<View>()
}
