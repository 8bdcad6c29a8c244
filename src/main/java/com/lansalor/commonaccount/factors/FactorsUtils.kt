package com.lansalor.commonaccount.factors

import android.content.Context
import com.lansalor.commonaccount.Model.Mfa.Item
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.commonaccount.util.Globalkeys

/**
 * The default e-mail factor is the EMAIL factor of the account's own address (the one the factor
 * lists never offer to remove).
 */
fun isDefaultEmailFactor(item: Item, context: Context): Boolean =
    item.factorType == Globalkeys.MFA_TYPE_EMAIL &&
        item.factorNickName.equals(PreferenceManager.getInstance(context).email, ignoreCase = true)
