/*
 * Provides an abstract dialog fragment whose style, layout and view ids are all looked up by
 * resource name, and whose window size, dim and cancel rules are applied when it starts. Once the
 * view exists, the subclass hooks initView, initListener and initData run in that order, and the
 * dialog registers itself with DialogManager. When the view is destroyed, the dialog unregisters
 * and clears its CallStores. Network helpers wrap a Retrofit call of BaseResp with an optional
 * loading dialog, an error toast and staged callbacks.
 */
package com.belnotra.sysdk.ui.base

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.CallStores
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.manager.DialogManager
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog

import retrofit2.Call

/**
 *desc: Dialog基类
 *
 */
abstract class BaseDialog : DialogFragment() {
    private val mCallStores: CallStores by lazy {  CallStores() }
    /**
     * Assigned in onAttach; onCreate, onCreateView and every helper read it, so none may run
     * before attach or an UninitializedPropertyAccessException follows.
     */
    lateinit var mActivity: Activity
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Cached across view recreation; onCreateView reuses it and onDestroyView detaches it from its
     * parent.
     */
    private var mRootView: View? = null

    open val styleName: String = "mw_style_common_dialog"


    abstract fun getLayoutName(): String

    open fun getCancelAble(): Boolean = true

    open val dimAmount: Float = 0.5f

    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Screen type 1 takes 53% of screen height, otherwise 90% of screen width; a 1080-pixel-wide
     * screen gives 972.
     */
    open fun getDialogWidth(): Int =
        if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenHeight() * 0.53f).toInt()
        } else {
            (SdkConstants.getScreenWidth() * 0.9f).toInt()
        }

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    /**
     * 页面样式
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set here, before the dialog is created later in the lifecycle, or it
        // will not apply.
        setStyle(
            STYLE_NO_TITLE,
            ResourceUtils.getStyleId(mActivity, styleName)
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * 展示回调
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only on the first call; later calls return the cached view.
        if (mRootView == null)
            mRootView =
                inflater.inflate(ResourceUtils.getLayoutId(mActivity, getLayoutName()), container, false)

        return mRootView
    }

    /**
     * view Destroy
     *  关闭后调用
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mRootView?.let { rootView ->
            val parent = rootView.parent
            // A view still attached to a parent cannot be added to a new one, so a reused root
            // would otherwise throw on re-add.
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }

        //清除网络请求
        mCallStores.clear()

        // Pairs with addBaseDialog in onViewCreated.
        DialogManager.removeBaseDialog(this)
    }

    /**
     * 页面展示时
     */
    override fun onStart() {
        super.onStart()
        // Outside touches never cancel; back-key cancelling follows getCancelAble.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(getCancelAble())
        //自定义Dialog宽度
        val params = dialog?.window?.attributes
        params?.height = getDialogHeight()
        params?.width = getDialogWidth()
        params?.dimAmount = dimAmount
        dialog?.window?.attributes = params
    }

    /**
     * 初始化控件
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These hooks run after inflation, so findView and setClickListener work inside them.
        initView()
        initListener()
        initData()
        //显示状态全局管理类
        DialogManager.addBaseDialog(this)
        //监听返回键
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                // Only the key release calls onBackPressed and is consumed; the press returns
                // false and passes on.
                onBackPressed()

                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }
    }

    /**
     * 响应返回键
     */
    open fun onBackPressed() {
        // Non-cancelable dialogs ignore back; the state-loss variant avoids throwing after state
        // is saved.
        if (getCancelAble()) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * ---------------------------- 网络请求使用 ----------------------------
     */
    private fun showLoadingDialog() {
        // Created once and reused for later requests.
        if (mLoadingDialog == null)
            mLoadingDialog = LoadingDialog(mActivity)
        mLoadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Exceptions are printed instead of thrown, so the complete callback still runs.
        try {
            mLoadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun <T> manageCall(call: Call<T>) {
        mCallStores.add(call)
    }
    fun showToast(msg: String) {
        ToastUtils.showToast(mActivity, msg)
    }
    /**
     * 普通网络请求封装
     */
    fun <T> request(
        call: Call<BaseResp<T>>,
        errorBlock: ((e: ApiException) -> Unit)? = null,
        isShowDialog: Boolean = true,
        isShowErrorToast: Boolean = true,
        codeSuccessBlock: () -> Unit = {},
        complete: () -> Unit = {},
        dataSuccess: (BaseResp<T>) -> Unit = { },
        success: (t: T) -> Unit = {}
    ) {
        if (isShowDialog) {
            showLoadingDialog()
        }
        // On success, codeSuccessBlock runs, then dataSuccess with the whole response, and success
        // only when data is non-null. Errors optionally toast msg, then call errorBlock. complete
        // dismisses the loader first if it was shown.
        call.asyncCall(success = {
            codeSuccessBlock()
            dataSuccess(it)
            it.data?.let { data ->
                success(data)
            }
        }, error = {
            if (isShowErrorToast) {
                ToastUtils.showToast(mActivity, it.msg)
            }
            errorBlock?.invoke(it)
        }, complete = {
            if (isShowDialog) {
                dismissLoadingDialog()
            }
            complete()
        })
    }

    /**
     * Maps showLoading to isShowDialog, failed to errorBlock and successNoData to
     * codeSuccessBlock; the error toast stays on and complete and dataSuccess keep their no-op
     * defaults.
     */
    fun <T> Call<BaseResp<T>>.request(
        showLoading: Boolean = true,
        failed: ((e: ApiException) -> Unit)? = null,
        successNoData: () -> Unit = {},
        success: (t: T) -> Unit = {}
    ) = this@BaseDialog.request(this, failed, showLoading, codeSuccessBlock = successNoData, success = success)


    /**
     * ---------------------------- 显示Dialog ----------------------------
     */
    fun show(activity: Activity) {
        // Skips showing when already added, visible or being removed; the tag is the class's
        // simple name.
        if (!isAdded && !isVisible && !isRemoving) {
            show(activity.fragmentManager, this::class.java.simpleName)
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Exceptions are printed and swallowed, so a failed show leaves the dialog hidden
            // without crashing.
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * ---------------------------- 拓展方法，比较常用 ----------------------------
     */
    /**
     * 根据名称获取控件并且进行点击事件监听
     */
    fun setClickListener(viewIdName: String, block: (V: View) -> Unit) {
        findView<View>(viewIdName).clickListener {
            block(it)
        }
    }

    /**
     * 根据名称获取控件
     */
    fun <T : View> findView(viewIdName: String): T {
        // Throws a NullPointerException before onCreateView or when the id resolves to no view.
        return mRootView!!.findViewById<T>(ResourceUtils.getViewId(mActivity, viewIdName))!!
    }

    /**
     * 根据名称获取控件
     */
    fun <T : View> View.findView(viewIdName: String): T {
        // Searches the receiver view rather than the dialog's root.
        return this.findViewById<T>(ResourceUtils.getViewId(mActivity, viewIdName))!!
    }
}
