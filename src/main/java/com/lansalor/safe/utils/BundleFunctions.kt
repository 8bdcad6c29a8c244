package com.lansalor.safe.utils

import android.os.Bundle

fun Bundle?.isEqualTo(second: Bundle?): Boolean = bundleAreEqual(this, second)

fun bundleAreEqual(first: Bundle?, second: Bundle?): Boolean {
    // Two null bundles are equal; otherwise both must exist and have the same number of entries.
    // Then every key is compared, nested bundles recursively.

    if (first == null && second == null)
        return true
    else if (first == null || second == null)
        return false
    else if (first.size() != second.size())
        return false

    for (key in first.keySet()) {
        // A key mapped to null differs from a missing key, so presence is checked before values.
        if(!second.containsKey(key))
            return false
        val firstItem = first[key]
        val secondItem = second[key]
        if (firstItem == null && secondItem == null)
            continue
        if (firstItem == null || secondItem == null)
            return false
        // Nested bundles are compared by content, since Bundle equality is by reference.
        if (firstItem is Bundle && secondItem is Bundle) {
            if (!bundleAreEqual(firstItem, secondItem))
                return false
            continue
        }
        // Other values use equals(); arrays compare by reference here, so equal-content arrays
        // count as different.
        if (firstItem != secondItem){
            return false
        }
    }
    return true
}
