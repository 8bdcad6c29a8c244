/*
 * Converts one input through transform and whole lists element by element, turning a null list
 * into an empty list.
 */
package com.lansalor.safe.base

abstract class BaseMapper<Input, Output> {

    abstract fun transform(input: Input): Output

    fun transformAll(input: List<Input?>?): List<Output> {
        return input?.map { transform(it as Input) } ?: emptyList()
    }
}
