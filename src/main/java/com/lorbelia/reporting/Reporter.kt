/*
 * Logging contract with info, error and debug calls, plus log by priority.
 */
package com.lorbelia.reporting

interface Reporter {

    fun i(tag: String, msg: String)

    fun e(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun log(priority: Int, tag: String, msg: String)
}
