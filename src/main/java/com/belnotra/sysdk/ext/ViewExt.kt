/*
 * Holds extension helpers for view visibility, WebView settings, password masking and the
 * TextWatcher builder. Each helper sets properties on its receiver and keeps no state.
 */
package com.belnotra.sysdk.ext

import android.annotation.SuppressLint
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

fun View.setVisibleOrGone(visible: Boolean){
    // GONE frees the view's layout space, while INVISIBLE in setVisibleOrInvisible keeps that
    // space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean){
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun <T : View> T.visible() {
    visibility = View.VISIBLE
}

fun <T : View> T.gone() {
    visibility = View.GONE
}

fun <T : View> T.invisible() {
    visibility = View.INVISIBLE
}

@SuppressLint("SetJavaScriptEnabled")
fun WebView.initSetting() {
    settings.apply {
        javaScriptEnabled = true//允许使用js
        setJavaScriptCanOpenWindowsAutomatically(true)
        allowFileAccess = true //设置可以访问文件
        setSupportZoom(true)
        builtInZoomControls = true  //设置内置的缩放控件 。true为显示，false为隐藏
        useWideViewPort = false  //设置是否支持viewport属性，页面通过`<meta name="viewport" ... />`自适应手机屏幕,true时webview也调用此方法
        displayZoomControls = false  //隐藏缩放控件
        defaultTextEncodingName = "utf-8" //设置编码格式
        domStorageEnabled = true //是否将Dom存储
        setGeolocationEnabled(true)
        setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        loadWithOverviewMode = true
        pluginState = WebSettings.PluginState.ON_DEMAND
        setAppCacheEnabled(true)
        blockNetworkImage = false
        // The check excludes API 21 itself, so mixedContentMode is only set from API 22 on.
        if (Build.VERSION.SDK_INT > 21){
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Renders page text at 90 percent of the default size.
        textZoom = 90
    }
}

fun EditText.changeVisible(visible: Boolean) {
    // HideReturnsTransformationMethod shows the text plainly, and PasswordTransformationMethod
    // masks each character.
    transformationMethod = if (visible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
}

/**
 * 简化了addTextChangeListener
 */
fun TextView.addTextChangedListenerDsl(init: TextWatchDsl.() -> Unit) {
    // The init block runs on the watcher before it is registered, so every lambda is already set
    // when the first text change arrives.
    val textWatchDsl = TextWatchDsl()
    textWatchDsl.init()
    addTextChangedListener(textWatchDsl)
}
