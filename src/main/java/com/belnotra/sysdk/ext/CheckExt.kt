/*
 * Validates password, username and phone input by showing a toast for the first rule that fails
 * and returning false. The empty check comes before the length check, so empty input gets only the
 * empty-input message.
 */
package com.belnotra.sysdk.ext

import android.content.Context
import com.belnotra.sysdk.utils.ToastUtils

fun CharSequence.checkPwdLegal(context: Context): Boolean {
    var pass = true
    when {
        isEmpty() -> {
            ToastUtils.showToast(context, "请输入密码")
            pass = false
        }
        // Length counts characters, so "12345" (five characters) fails and "123456" passes.
        length < 6 -> {
            ToastUtils.showToast(context, "密码长度不能小于6位")
            pass = false
        }
    }
    return pass
}

fun CharSequence.checkUsernameLegal(context: Context): Boolean {
    var pass = true
    when {
        isEmpty() -> {
            ToastUtils.showToast(context, "请输入用户名")
            pass = false
        }
        length < 6 -> {
            ToastUtils.showToast(context, "用户名长度不能小于6位")
            pass = false
        }
    }
    return pass
}

fun CharSequence.checkPhoneNumLegal(context: Context): Boolean {
    var pass = true
    when {
        isEmpty() -> {
            ToastUtils.showToast(context, "请输入手机号")
            pass = false
        }
        // Length is the only check here, so any input of 11 or more characters passes.
        length < 11 -> {
            ToastUtils.showToast(context, "请输入正确的手机号")
            pass = false
        }
    }
    return pass
}
