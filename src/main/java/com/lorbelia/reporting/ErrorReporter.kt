/*
 * Extends Reporter with exception recording, a user id and custom key-value crash metadata.
 */
package com.lorbelia.reporting

interface ErrorReporter : Reporter {

    fun logException(throwable: Throwable)

    fun setUserId(userId: String)

    fun setArgs(args: Map<String, String>)

    fun setString(key: String, value: String)
}
