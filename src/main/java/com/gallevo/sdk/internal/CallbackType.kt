/*
 * Converts collision callback kinds between integer codes, the detector library's
 * CollisionCallbackKind and this enum, and sorts them into intermediate or final. Callers decode
 * an int code or a library event into CallbackType, then use isFinal or isIntermediate to pick how
 * to treat it, or map it back to the library kind or that kind's name.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.cdetectorlib.CCollisionEvent
import com.gallevo.sdk.cdetectorlib.CCollisionEvent.CollisionCallbackKind

/**
 * Collision callback kinds.
 *
 * FIRST is an intermediate collision callback; SECOND and THIRD are final collision callbacks.
 *
 * @property value Integer code of the callback type.
 */
enum class CallbackType(val value: Int) {
  UNKNOWN(0),

  // Intermediate collision types
  FIRST(1),

  // Final collisions types
  SECOND(2),
  THIRD(3);

  companion object {
    @JvmStatic
    fun getCallbackType(intValue: Int): CallbackType {
      return when (intValue) {
        0 -> UNKNOWN
        1 -> FIRST
        2 -> SECOND
        3 -> THIRD
        else -> UNKNOWN
      }
    }

    @JvmStatic
    fun getCallback(event: CCollisionEvent) : CallbackType {
      // Has no else branch, so a new library kind stops compilation until a branch is added here.
      return when (event.callbackKind) {
        CollisionCallbackKind.UNKNOWN -> UNKNOWN
        CollisionCallbackKind.FIRST -> FIRST
        CollisionCallbackKind.SECOND -> SECOND
        CollisionCallbackKind.THIRD -> THIRD
      }
    }

    @JvmStatic
    fun getCCollisionTypeString(collisionType: CallbackType) : String {
      // Each constant maps to the library kind of the same name, so the result is that kind's enum
      // name.
      return when (collisionType) {
        UNKNOWN -> {
          CollisionCallbackKind.UNKNOWN.name
        }
        FIRST -> {
          CollisionCallbackKind.FIRST.name
        }
        SECOND -> {
          CollisionCallbackKind.SECOND.name
        }
        THIRD -> {
          CollisionCallbackKind.THIRD.name
        }
      }
    }

    @JvmStatic
    fun getCCallbackType(callbackType: CallbackType) : CollisionCallbackKind {
      return when (callbackType) {
        UNKNOWN -> {
          CollisionCallbackKind.UNKNOWN
        }
        FIRST -> {
          CollisionCallbackKind.FIRST
        }
        SECOND -> {
          CollisionCallbackKind.SECOND
        }
        THIRD -> {
          CollisionCallbackKind.THIRD
        }
      }
    }
  }

  /**
   * UNKNOWN is neither final nor intermediate, so callers that branch on these two checks ignore
   * it.
   */
  fun isFinal(): Boolean {
    return this == SECOND || this == THIRD
  }

  fun isIntermediate(): Boolean {
    return this == FIRST
  }
}
