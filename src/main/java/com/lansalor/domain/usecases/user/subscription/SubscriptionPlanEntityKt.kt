package com.lansalor.domain.usecases.user.subscription

import java.util.concurrent.TimeUnit

fun SubscriptionAddonEntity.getDaysRemainingInSubscription(): Int {
    val millsLeft = expiryDate - System.currentTimeMillis()
    // convert truncates toward zero, so 1.5 days left gives 1 and -0.5 days gives 0.
    val daysLeft = TimeUnit.DAYS.convert(millsLeft, TimeUnit.MILLISECONDS).toInt()

    //Displays correct value if user is on last day of plan
    return if(daysLeft == 0 && millsLeft > 0) 1 else daysLeft
}
