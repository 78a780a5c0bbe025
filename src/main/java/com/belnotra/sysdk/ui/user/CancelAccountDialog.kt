/*
 * Shows the account-cancellation screen: it asks the server for the user's cancellation status and
 * renders one of three states: cancellation applied with a countdown, under review, or normal.
 * initData calls getStatus, whose success path goes to handleStatus. handleStatus stores the
 * entity in mCancelAccountEntity, which the button click handler then branches on. Applying or
 * withdrawing sends cancelAccount with status 1 or 0, updates the stored entity locally and
 * renders again through handleStatus. Because handleStatus never stops an earlier timer, each
 * caller cancels mCountDownTimer first.
 */
package com.belnotra.sysdk.ui.user

import android.os.CountDownTimer
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.setVisibleOrInvisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils

class CancelAccountDialog : BaseDialog() {

    override fun getLayoutName(): String {
        return "mw_cancel_account"
    }

    private val mSVContent by lazy { findView<ScrollView>("mw_scrollView") }
    private val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mTvCancelAccount by lazy { findView<TextView>("mw_tv_ok") }
    private val mTvCountDown by lazy { findView<TextView>("mw_tv_countdown") }
    private val mCheckBox by lazy { findView<CheckBox>("mw_cb") }
    private val mFlTips by lazy { findView<FrameLayout>("mw_fl_tips") }

    override fun initData() {
        getStatus()
    }

    /**
     * Holds the running countdown only while the applied state has a positive expire_time; it is
     * null otherwise.
     */
    internal var mCountDownTimer: CountDownTimer? = null

    override fun initView() {
        findView<TextView>("mw_tv_nickname").text =
            "亲爱的${UserHelper.userInfo?.username}，感谢您为魔玩助手带来的美好！"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        // The branch order matches the label order in handleStatus, so the action always agrees
        // with the button text.
        mTvCancelAccount.setOnClickListener {
            if (mCancelAccountEntity.cancelApply) {
                cancelApply()
            } else if (mCancelAccountEntity.cancelChecking) {
                showToast("注销审核中，如有问题请联系客服")
            } else {
                showCancelAccountConfirmDialog()
            }
        }
    }

    /**
     * @description 获取目前注销账号状态
     */
    internal fun getStatus() {
        // The token and uid come from UserHelper.userInfo; if it is null, string interpolation
        // puts the text "null" into the signed string.
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        )
        val apiStatus = RetrofitClient.api.getCancelAccountStatus(sign = sign)
        // No loading dialog is shown, so mTvState reports the result. On failure it becomes a tap
        // target that runs the same request again.
        apiStatus.request(success = {
            handleStatus(it)
        }, failed = {
            mTvState.text = "加载失败"
            mTvState.text = "加载失败，点击重新加载"
            mTvState.setOnClickListener {
                getStatus()
            }
        }, showLoading = false)
    }

    /**
     * This is set only by handleStatus, so it must have run before any click handler reads it.
     */
    internal lateinit var mCancelAccountEntity: CancelAccountEntity

    internal fun handleStatus(status: CancelAccountEntity) {
        mCancelAccountEntity = status
        mSVContent.visible()
        mTvState.gone()
        // cancelApply is checked before cancelChecking, so if both flags are true the applied
        // state wins.
        mTvCancelAccount.text = when {
            status.cancelApply -> "撤销注销"
            status.cancelChecking -> "注销账号审核中..."
            else -> "申请注销"
        }
        mTvCancelAccount.setBackgroundResource(
            ResourceUtils.getDrawableId(
                mActivity,
                if (status.cancelChecking) {
                    "mw_cancel_account_checking"
                } else {
                    "mw_common_btn_blue_bg"
                }
            )
        )
        // Under review, the tips are made invisible rather than gone, so they keep their layout
        // space. The checkbox appears only in the normal state, and the countdown only in the
        // applied state.
        mFlTips.setVisibleOrInvisible(!status.cancelChecking)
        mCheckBox.setVisibleOrGone(!status.cancelApply && !status.cancelChecking)
        mTvCountDown.setVisibleOrGone(status.cancelApply)
        // expire_time is taken as seconds. For example, 5400 gives a timer of 5,400,050 ms that
        // ticks every 1000 ms.
        if (status.cancelApply && status.expire_time > 0) {
            mCountDownTimer = object :
                CountDownTimer(50 + status.expire_time * 1000, 1000) {
                override fun onFinish() {

                }

                override fun onTick(time: Long) {
                    // time is in milliseconds. For example, 5,399,000 gives 5,399,000/3600/1000 =
                    // 1 hour and 5399/60 % 60 = 29 minutes, so the text reads 1时29分.
                    mTvCountDown.text = "${(time / 3600 / 1000)}时${time / 1000 / 60 % 60}分后自动注销"
                }
            }
            mCountDownTimer?.start()
        }
    }

    /**
     * @description 注销审核再确认
     */
    private fun showCancelAccountConfirmDialog() {
        // The confirmation dialog opens only after the agreement checkbox is ticked.
        if (!mCheckBox.isChecked) {
            showToast("请勾选协议并知晓注销条款")
        } else {
            DialogUtils.showCommonDialog2(
                mActivity,
                "注销账户",
                "注销账号后，您当前魔玩账户上的魔豆、平台币等将被清空，是否确认注销？",
                cancelText = "取消",
                confirmText = "确定",
                confirmListener = { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    cancelAccount()
                }
            )
        }
    }


    /**
     * @description 执行注销
     */
    private fun cancelAccount() {
        val sign = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}&status=1${SdkConstants.CLIENT_KEY}"
        )
        // On success the entity is switched to applied locally, with no status refetch. The old
        // timer is stopped before handleStatus starts a new one.
        RetrofitClient.api.cancelAccount(status = 1, sign = sign).request(successNoData = {
            mCancelAccountEntity.setCancelApply()
            mCountDownTimer?.cancel()
            mCountDownTimer = null
            handleStatus(mCancelAccountEntity)
            showToast("提交成功，审核通过后将直接注销账号！")
        })
    }

    /**
     * @description 撤销注销
     */
    private fun cancelApply() {
        // Withdrawal needs the user's confirmation first. Its signed string carries status=0 to
        // match the request parameter.
        DialogUtils.showCommonDialog2(
            mActivity, "取消账号注销", "撤销注销后，7天内将不能再次撤销，是否确认撤销账号注销？",
            cancelText = "取消",
            confirmText = "确定",
            confirmListener = { _, dialog ->
                dialog.dismissAllowingStateLoss()

                val sign = MD5Util.getMD5(
                    "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}&status=0${SdkConstants.CLIENT_KEY}"
                )
                RetrofitClient.api.cancelAccount(status = 0, sign = sign)
                    .request(successNoData = {
                        mCountDownTimer?.cancel()
                        mCountDownTimer = null
                        mCancelAccountEntity.setNormal()
                        handleStatus(mCancelAccountEntity)
                        showToast("撤销申请已提交，我们会尽快处理！")
                    })
            }
        )
    }

    /**
     * After the default back handling runs, the account dialog opens again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        DialogUtils.showAccountDialog(mActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown goes with the dialog, so it doesn't keep ticking on its views.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }
}
