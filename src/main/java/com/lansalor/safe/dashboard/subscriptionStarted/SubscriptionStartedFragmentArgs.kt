/*
 * Holds the three optional string arguments of the subscription-started screen and converts them
 * to and from a Bundle or a SavedStateHandle under the same three keys. Each property defaults to
 * null. Both readers return null for a missing key, so an empty Bundle or handle gives all nulls.
 * Both writers always store all three keys, even when a value is null, so a round trip keeps each
 * value.
 */
package com.lansalor.safe.dashboard.subscriptionStarted

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class SubscriptionStartedFragmentArgs(
  public val subscriptionTitle: String? = null,
  public val subscriptionDescription: String? = null,
  public val trialStartType: String? = null,
) : NavArgs {
  /**
   * Null properties are still written, so the keys are present and read back as null.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("subscription_title", this.subscriptionTitle)
    result.putString("subscription_description", this.subscriptionDescription)
    result.putString("trial_start_type", this.trialStartType)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("subscription_title", this.subscriptionTitle)
    result.set("subscription_description", this.subscriptionDescription)
    result.set("trial_start_type", this.trialStartType)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SubscriptionStartedFragmentArgs {
      // Sets the class loader before any read, so the bundle unparcels its contents with this
      // class's loader.
      bundle.classLoader = SubscriptionStartedFragmentArgs::class.java.classLoader
      val __subscriptionTitle : String?
      if (bundle.containsKey("subscription_title")) {
        // The presence check does not separate a stored null from a missing key; both end as null.
        __subscriptionTitle = bundle.getString("subscription_title")
      } else {
        __subscriptionTitle = null
      }
      val __subscriptionDescription : String?
      if (bundle.containsKey("subscription_description")) {
        __subscriptionDescription = bundle.getString("subscription_description")
      } else {
        __subscriptionDescription = null
      }
      val __trialStartType : String?
      if (bundle.containsKey("trial_start_type")) {
        __trialStartType = bundle.getString("trial_start_type")
      } else {
        __trialStartType = null
      }
      return SubscriptionStartedFragmentArgs(__subscriptionTitle, __subscriptionDescription,
          __trialStartType)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SubscriptionStartedFragmentArgs {
      val __subscriptionTitle : String?
      if (savedStateHandle.contains("subscription_title")) {
        // The stored value is taken by inferred type as String?, with no conversion.
        __subscriptionTitle = savedStateHandle["subscription_title"]
      } else {
        __subscriptionTitle = null
      }
      val __subscriptionDescription : String?
      if (savedStateHandle.contains("subscription_description")) {
        __subscriptionDescription = savedStateHandle["subscription_description"]
      } else {
        __subscriptionDescription = null
      }
      val __trialStartType : String?
      if (savedStateHandle.contains("trial_start_type")) {
        __trialStartType = savedStateHandle["trial_start_type"]
      } else {
        __trialStartType = null
      }
      return SubscriptionStartedFragmentArgs(__subscriptionTitle, __subscriptionDescription,
          __trialStartType)
    }
  }
}
