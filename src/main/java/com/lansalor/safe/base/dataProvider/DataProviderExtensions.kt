package com.lansalor.safe.base.dataProvider

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import kotlin.LazyThreadSafetyMode
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Helper function for extracting [DataProvider] from already initialized [ArgumentHolder]
 */
fun LifecycleOwner.getDataProvider(): DataProvider? {
    // Returns null when this owner does not implement ArgumentHolder, not only when the holder has
    // no provider.
    return (this as? ArgumentHolder)?.getDataProvider()
}

/**
 * Provide arguments to [DataProvider], which is created lazily on first access of the delegated property
 */
fun Fragment.dataProviders(
    argumentsProducer: (Fragment) -> Bundle? = { it.arguments }
): ReadOnlyProperty<Any?, DataProvider> {
    return object : ReadOnlyProperty<Any?, DataProvider> {
        /**
         * NONE skips synchronisation, so the first access must happen on one thread, normally the
         * main thread.
         */
        private val dataProvider by lazy(LazyThreadSafetyMode.NONE) {
            // Arguments are read once on first access; later changes to the fragment's arguments
            // are not seen by this provider.
            DataProvider(argumentsProducer(this@dataProviders))
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): DataProvider {
            return dataProvider
        }
    }
}
