package com.lansalor.commonaccount.util

import com.lansalor.commonaccount.CommonAccountManager

/**
 * Executes [block30] if UX3.0 is set, and [block40] if UX4.0. For that [CommonAccountManager]
 * is used.
 */
fun executeDistinctUXBlocks(block30: () -> Unit, block40: () -> Unit) {
  // The UX mode is read again on each call, so blocks follow the manager's current setting.
  if (CommonAccountManager.getInstance().isUX4Enabled()) {
    block40()
  } else {
    block30()
  }
}

/**
 * Executes [block30] if UX3.0 is set, otherwise ignore. For that [CommonAccountManager] is used.
 */
fun executeUX30Block(block30: () -> Unit) {
  if (!CommonAccountManager.getInstance().isUX4Enabled()) {
    block30()
  }
}

/**
 * Executes [block40] if UX4.0 is set, otherwise ignore. For that [CommonAccountManager] is used.
 */
fun executeUX40Block(block40: () -> Unit) {
  if (CommonAccountManager.getInstance().isUX4Enabled()) {
    block40()
  }
}
