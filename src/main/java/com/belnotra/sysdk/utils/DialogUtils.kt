/*
 * Gives one entry point for each screen of the SDK. Each method builds its dialog, through a
 * newInstance factory or a plain constructor, and shows it on the caller's activity. The pay
 * screen is the exception: it is started as an activity. Methods marked @JvmStatic can be called
 * from Java as static methods. Java reaches the others through DialogUtils.INSTANCE. No method has
 * @JvmOverloads, so Java callers must pass every parameter, defaults included.
 */
package com.belnotra.sysdk.utils

import android.app.Activity
import android.widget.TextView
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.MobileRegisterDialog
import com.belnotra.sysdk.ui.login.OneKeyRegisterDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SetPwdDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.login.VerifyCodeDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDetailDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.CancelAccountDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.FloatVoucherDialog
import com.belnotra.sysdk.ui.user.GiftDetailDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.ui.user.PayListDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.ui.user.TaskListDialog
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2

/**
 * @Description 共通弹窗
 */
object DialogUtils {

    @JvmStatic
    fun showAutoLoginDialog(activity: Activity) {
        AutoLoginDialog().show(activity)
    }

    @JvmStatic
    fun showAntiAddictionDialog(
        activity: Activity,
        title: String,
        msg: String,
        flag: Boolean = true,
        confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit = { _, dialog -> dialog.dismissAllowingStateLoss() }
    ) {
        // The listener is set after the factory call and before show, so it is in place before the
        // user can tap. By default, confirm closes the dialog with dismissAllowingStateLoss, which
        // does not throw if the activity has already saved its state.
        CommonAntiAddictionDialog.newInstance(title, msg, flag).apply {
            setConfirmListener(confirmListener)
        }.show(activity)
    }

    @JvmStatic
    fun showAntiAddictionNoticeDialog(activity: Activity) {
        AntiAddictionNoticeDialog.newInstance().show(activity)
    }

    @JvmStatic
    fun showCancelAccountDialog(activity: Activity){
        CancelAccountDialog().show(activity)
    }

    /**
     * Both buttons close the dialog by default. Callers override a listener only when a tap must
     * also do something, for example quit the game, as the default cancel label ("退出游戏") suggests.
     */
    @JvmStatic
    fun showCommonDialog2(
        activity: Activity,
        title: String,
        msg: String,
        cancelText: String = "退出游戏",
        confirmText: String = "知道了",
        cancelListener: (TextView, CommonDialog2) -> Unit = { _, dialog -> dialog.dismissAllowingStateLoss() },
        confirmListener: (TextView, CommonDialog2) -> Unit = { _, dialog -> dialog.dismissAllowingStateLoss() }
    ) {
        // The two button texts go to the factory, while the two listeners are set on the created
        // instance.
        CommonDialog2.newInstance(title, msg, cancelText, confirmText).apply {
            setConfirmListener(confirmListener)
            setCancelListener(cancelListener)
        }.show(activity)
    }

    @JvmStatic
    fun showCommonDialog(
        activity: Activity,
        title: String,
        msg: String,
        flag: Boolean = true,
        confirmText: String = "确定",
        confirmListener: (TextView, CommonDialog) -> Unit = { _, dialog -> dialog.dismissAllowingStateLoss() }
    ) {
        // confirmText is passed by name, so any factory parameters declared between flag and
        // confirmText keep their own defaults.
        CommonDialog.newInstance(title, msg, flag, confirmText = confirmText).apply {
            setConfirmListener(confirmListener)
        }.show(activity)
    }

    @JvmStatic
    fun showCustomNoticeDialog(activity: Activity, content: String) {
        CustomNoticeDialog.newInstance(content).show(activity)
    }

    @JvmStatic
    fun showExitGameDialog(activity: Activity) {
        ExitGameDialog().show(activity)
    }

    @JvmStatic
    fun showFloatHomeDialog(activity: Activity){
        FloatHomeDialog().show(activity)
    }

    fun showKfDialog(activity: Activity, showRoleInfo: Boolean = false){
        KfDialog.newInstance(showRoleInfo).show(activity)
    }

    @JvmStatic
    fun showLoginDialog(activity: Activity) {
        LoginDialog().show(activity)
    }

    @JvmStatic
    fun showPayDialog(activity: Activity, payParams: PayParams) {
        // The payment parameters go straight to PayDialogActivity.start. This method builds no
        // dialog itself.
        PayDialogActivity.start(activity, payParams)
    }

    /**
     * A plain call passes a null SmallUsername, RealNameDialog.FROM_LOGIN as the origin and
     * showLater = true.
     */
    @JvmStatic
    fun showRealNameDialog(
        activity: Activity,
        smallUsername: SmallUsername? = null,
        from: Int = RealNameDialog.FROM_LOGIN,
        showLater: Boolean = true
    ) {
        // All three values are passed to the factory in declaration order.
        RealNameDialog.newInstance(smallUsername, from, showLater).show(activity)
    }

    fun showAccountDialog(activity: Activity) {
        AccountDialog().show(activity)
    }

    fun showActivityDetailDialog(activity: Activity, activityEntity: ActivityEntity){
        ActivityDetailDialog.newInstance(activityEntity).show(activity)
    }

    fun showActivityDialog(activity: Activity){
        ActivityDialog().show(activity)
    }

    fun showFanLiDialog(activity: Activity){
        FanLiDialog().show(activity)
    }

    /**
     * Opens FloatVoucherDialog.
     */
    fun showVoucherDialog(activity: Activity){
        FloatVoucherDialog().show(activity)
    }

    /**
     * Opens QuestionDialog.
     */
    fun showFeedbackDialog(activity: Activity){
        QuestionDialog().show(activity)
    }

    fun showForgetPwdDialog(activity: Activity) {
        ForgetPwdDialog().show(activity)
    }

    /**
     * Only the id is passed. The dialog receives nothing else about the gift.
     */
    fun showGiftDetailDialog(activity: Activity, id: String){
        GiftDetailDialog.newInstance(id).show(activity)
    }

    fun showGiftListDialog(activity: Activity){
        GiftListDialog().show(activity)
    }

    /**
     * Opens TaskListDialog.
     */
    fun showIntegralDialog(activity: Activity){
        TaskListDialog().show(activity)
    }

    fun showKaiFuDialog(activity: Activity){
        KaiFuDialog().show(activity)
    }

    fun showLoginSuccessDialog(activity: Activity) {
        LoginSuccessDialog().show(activity)
    }

    fun showMobileRegDialog(activity: Activity) {
        MobileRegisterDialog().show(activity)
    }

    fun showModifyPwdByMobileDialog(activity: Activity) {
        ModifyPwdByMobileDialog().show(activity)
    }

    fun showModifyPwdDialog(activity: Activity) {
        ModifyPwdDialog().show(activity)
    }

    fun showNoticeDialog(activity: Activity){
        NoticeDialog.newInstance().show(activity)
    }

    /**
     * The password and user info are handed to the dialog unchanged.
     */
    fun showOneKeyRegDialog(activity: Activity, pwd: String, userInfo: UserInfo) {
        OneKeyRegisterDialog.newInstance(pwd, userInfo).show(activity)
    }

    fun showPayListDialog(activity: Activity){
        PayListDialog().show(activity)
    }

    /**
     * Only onDismiss has no default. A Kotlin caller can omit the other four arguments and pass
     * onDismiss as a trailing lambda. Amount and extra then start at 0f, and entity is null.
     */
    fun showPlatCoinRechargeDialog(
        activity: Activity,
        amount: Float = 0f,
        showSmc: Boolean = false,
        extra: Float = 0f,
        entity: PayInitEntity? = null,
        onDismiss: () -> Unit
    ) {
        // setDismissListener returns the dialog, so the callback is registered before show runs.
        PlatCoinRechargeDialog.newInstance(amount, showSmc, extra, entity)
            .setDismissListener(onDismiss)
            .show(activity)
    }

    fun showSetPwdDialog(activity: Activity, setPwdEntity: SetPwdEntity) {
        SetPwdDialog.newInstance(setPwdEntity).show(activity)
    }

    fun showSmallUsernameDialog(activity: Activity) {
        SmallUsernameDialog.newInstance().show(activity)
    }

    /**
     * type is 1 unless the caller passes another value. It is given straight to the factory.
     */
    fun showUserAgreementDialog(activity: Activity, type:Int=1) {
        UserAgreementDialog.newInstance(type).show(activity)
    }

    fun showUsernameRegDialog(activity: Activity) {
        UsernameRegisterDialog().show(activity)
    }

    fun showVerifyCodeDialog(activity: Activity) {
        VerifyCodeDialog().show(activity)
    }

    /**
     * fromType has no default. pid is null unless supplied, and both go to the factory as given.
     */
    fun showBindMobileDialog(activity: Activity, fromType: Int, pid: String? = null) {
        BindMobileDialog.newInstance(fromType, pid).show(activity)
    }


}
