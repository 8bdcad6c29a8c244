/*
 * Extension helpers that read values from the current theme or from XML attribute sets. The four
 * theme readers resolve an attribute into a fresh TypedValue through resolveAndCheckAttribute and
 * return its resourceId, its raw data, or its data as a boolean. A failed resolve is only logged,
 * not thrown, so those readers then return the TypedValue defaults of zero or false. The
 * AttributeSet readers obtain a TypedArray, read one index and recycle the array before returning.
 */
@file:JvmName("AttrUtil")

package com.lansalor.commonaccount.util

import android.content.Context
import android.content.res.Resources.NotFoundException
import android.content.res.Resources.Theme
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StyleableRes
import com.lansalor.logger.ArloLog

private const val TAG = "ArloUtil"

fun Context.getResourceFromAttr(@AttrRes attributeId: Int): Int {
  return TypedValue().apply {
    theme.resolveAndCheckAttribute(attributeId, this, true)
  }.resourceId
}

fun Context.getColorFromAttr(@AttrRes attributeId: Int): Int {
  return TypedValue().apply {
    theme.resolveAndCheckAttribute(attributeId, this, true)
  }.data
}

fun Context.getBooleanFromAttr(@AttrRes attributeId: Int): Boolean {
  return TypedValue().apply {
    theme.resolveAndCheckAttribute(attributeId, this, true)
  }.data != 0
}

fun Context.getDrawableIdFromAttr(@AttrRes attributeId: Int): Int {
  return TypedValue().apply {
    theme.resolveAndCheckAttribute(attributeId, this, true)
  }.resourceId
}

fun AttributeSet.getString(context: Context, @AttrRes attrRes: Int): String? {
  val attrsArray = intArrayOf(attrRes)
  val array = context.obtainStyledAttributes(this, attrsArray)
  // The array holds a single attribute, so indexOf always gives index 0.
  return array.getString(attrsArray.indexOf(attrRes)).also {
    array.recycle()
  }
}

fun AttributeSet.getBoolean(
  context: Context,
  @AttrRes attrRes: Int,
  defaultValue: Boolean
): Boolean {
  val attrsArray = intArrayOf(attrRes)
  val array = context.obtainStyledAttributes(this, attrsArray)
  return array.getBoolean(attrsArray.indexOf(attrRes), defaultValue).also {
    array.recycle()
  }
}

fun AttributeSet.getString(
  context: Context,
  @StyleableRes styleableRes: IntArray,
  attrRes: Int
): String? {
  return context.obtainStyledAttributes(this, styleableRes, 0, 0).let { array ->
    array.getString(attrRes).also {
      array.recycle()
    }
  }
}

inline fun <reified T : Enum<T>> TypedArray.getEnum(index: Int, default: T) =
  getInt(index, -1).let {
    // A missing attribute reads as -1 and falls back to default; a stored value of 2 maps to the
    // third enum constant.
    if (it >= 0) enumValues<T>()[it] else null
  } ?: default

private fun Theme.resolveAndCheckAttribute(
  attributeId: Int,
  typedValue: TypedValue,
  resolveRefs: Boolean
) {
  val resolved = resolveAttribute(
    attributeId,
    typedValue,
    resolveRefs
  )

  if (!resolved) {

    val resourceName = try {
      resources.getResourceName(attributeId)
    } catch (notFound: NotFoundException) {
      attributeId.toString()
    }

    val exception = IllegalStateException(
      "Failed to resolve attribute " + attributeId + "(" + resourceName + ")"
    )

    ArloLog.e(
      TAG, "getResourceFromAttr: failed to resolve attribute - $resourceName",
      exception
    )
  }
}
