/*
 * Offers a small DSL for enqueuing BaseResp calls: request builds an Execute, and the caller's
 * block registers handlers and then calls Execute.request. One loading dialog is shared by all
 * requests, shown before a call and cleared when any request completes.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.content.Context
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call

object Network {
    
    /**
     * Shared by every request, so when one finishes it dismisses the dialog even if others are
     * still running.
     */
    private var loadingDialog: LoadingDialog? = null
    
    fun dismissDialog(){
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared even if dismiss throws, so the next showDialog builds a fresh dialog for the
            // current Activity.
            loadingDialog = null
        }
    }

    /**
     * 请求
     */
    fun <T> request(block: Execute<T>.() -> Unit) {
        // Nothing is sent unless the block calls request on the Execute it receives.
        block(Execute())
    }

    /**
     * 显示对话框
     */
    fun <T> showDialog(context: Context, call: Call<T>) {
        // Only an Activity can hold the dialog's window, so other contexts neither build nor show
        // it, and a later Activity request builds its own.
        if (context is Activity) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context)
            }
            loadingDialog?.show()
        }
    }


    class Execute<T> {
        private var codeSuccessBlock: (() -> Unit)? = null
        private var successBlock: ((T) -> Unit)? = null
        private var errorBlock: ((ApiException) -> Unit)? = null
        
        private var completeBlock: (() -> Unit)? = null

        /**
         * Both default to true; set them inside the block before request, since request reads
         * showDialog at once.
         */
        var showDialog = true
        var showErrorToast = true
        fun onCodeSuccess(block: () -> Unit) {
            codeSuccessBlock = block
        }

        fun onSuccess(block: (T) -> Unit) {
            successBlock = block
        }

        fun onError(errorBlock: (ApiException) -> Unit) {
            this.errorBlock = errorBlock
        }

        fun onComplete(completeBlock: () -> Unit) {
            this.completeBlock = completeBlock
        }

        fun request(context: Context, call: Call<BaseResp<T>>) {
            if (showDialog) Network.showDialog(context, call)
            call.asyncCall({
                // codeSuccessBlock runs on every success callback, while successBlock runs only
                // when data is non-null.
                codeSuccessBlock?.invoke()
                it.data?.let { data ->
                    successBlock?.invoke(data)
                }
            }, {
                if (showErrorToast)ToastUtils.showToast(context, it.msg)
                errorBlock?.invoke(it)
            }) {
                Network.dismissDialog()
                completeBlock?.invoke()
            }
        }

    }
}
