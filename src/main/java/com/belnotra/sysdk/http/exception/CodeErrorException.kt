/*
 * Carries a code and a message, which ThrowableHandler copies into an ApiException.
 */
package com.belnotra.sysdk.http.exception

class CodeErrorException(val code: String, val msg: String) : IllegalArgumentException()
