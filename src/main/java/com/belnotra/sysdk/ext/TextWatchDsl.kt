/*
 * Adapts TextWatcher to a builder style. Each setter stores a lambda, and each TextWatcher
 * callback invokes its stored lambda if one is set, so callbacks that were never set do nothing.
 */
package com.belnotra.sysdk.ext

import android.text.Editable
import android.text.TextWatcher

class TextWatchDsl : TextWatcher {
    var beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    var afterTextChanged: ((Editable?) -> Unit)? = null

    /**
     * These functions share names with the properties, so calling one inside the builder block
     * assigns the matching property.
     */
    fun beforeTextChanged(method: (CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        beforeTextChanged = method
    }

    fun onTextChanged(method: (CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onTextChanged = method
    }

    fun afterTextChanged(method: (Editable?) -> Unit) {
        afterTextChanged = method
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }
}
