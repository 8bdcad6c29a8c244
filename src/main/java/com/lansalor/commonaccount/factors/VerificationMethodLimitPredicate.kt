package com.lansalor.commonaccount.factors

import com.lansalor.commonaccount.Model.Mfa.Item

const val MAX_FACTORS_ALLOWED = 10

/**
 * Determines whether at least [MAX_FACTORS_ALLOWED] email, SMS or push factors are associated with the users mfa account.
 * @param factors the users current verification method list.
 * @return true if the users count is higher than or equal to [MAX_FACTORS_ALLOWED].
 */
internal fun isVerificationMethodFactorLimitReached(factors: ArrayList<Item?>?): Boolean {
    // Null items and other factor types are not counted; a null list counts as zero.
    val factorsOfSupportedTypeCount = factors?.count {
        // Matching ignores case, so "email" and "Email" also count.
        it?.factorType.equals("EMAIL", true)
            .or(it?.factorType.equals("SMS", true))
            .or(it?.factorType.equals("PUSH", true))
    } ?: 0
    // Reached at exactly ten: nine allows one more, ten does not.
    return factorsOfSupportedTypeCount >= MAX_FACTORS_ALLOWED
}
