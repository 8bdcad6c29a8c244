/*
 * Declares a marker annotation kept only in source and dropped at compilation.
 */
package com.lansalor.safe.adapterDelegation.models

@Retention(AnnotationRetention.SOURCE)
annotation class AdapterItemType
