/*
 * Builds one instance lazily from the creator and hands it to every later caller.
 */
package com.lansalor.domain.architecture

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    /**
     * Volatile, so the unlocked read sees a fully published instance.
     */
    @Volatile private var instance: T? = null

    // Double-checked locking: the creator runs once and is released afterwards.
    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val current = instance
            if (current != null) {
                current
            } else {
                // If the creator throws, nothing is cached and the next call retries; once cached,
                // later args are ignored.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }

}
