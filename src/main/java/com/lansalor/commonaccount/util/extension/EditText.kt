/*
 * Reports whether an EditText holds anything besides whitespace, so a field of only spaces counts
 * as empty.
 */
package com.lansalor.commonaccount.util.extension

import android.widget.EditText

fun EditText.isFilled() = this.text.trim().isNotEmpty()
