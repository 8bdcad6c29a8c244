/*
 * Base for list rows: a type key plus the id that DiffUtil matches rows by.
 */
package com.lansalor.safe.adapterDelegation.models

abstract class RawType {
    abstract val type: String
    abstract val adapterItemId: String
}
