/*
 * Shows the account name and password produced by a one-key registration and saves a screenshot of
 * the dialog to the device gallery soon after it opens. newInstance packs the password and a
 * serializable UserInfo into the arguments. initView reads them into text views, and the copy
 * button reads them again to build the clipboard text. initData posts the capture to run 300 ms
 * later instead of taking it at once. Going on to the game requires the agreement checkbox, while
 * the back and login buttons switch to other dialogs.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ext.copyToClipboard
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.FileUtils
import com.belnotra.sysdk.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 一键注册弹窗
 */
class OneKeyRegisterDialog : BaseDialog() {

    /**
     * The cast is to a non-null UserInfo, so the first access throws if the arguments or this key
     * are missing; the dialog must be built through newInstance.
     */
    private val userInfo:UserInfo by lazy {
        arguments?.getSerializable(KEY_USER_INFO) as UserInfo
    }
    private val mCheckBox : CheckBox by lazy {
        findView("mw_checkbox")
    }

    companion object {
        const val KEY_USER_INFO = "key_user_info"
        const val KEY_PWD = "key_pwd"
        /**
         * Both values are kept in the fragment arguments, so they are still there when the
         * fragment is recreated.
         */
        fun newInstance(pwd : String, userInfo: UserInfo) : OneKeyRegisterDialog {
            return OneKeyRegisterDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_USER_INFO, userInfo)
                    putString(KEY_PWD, pwd)
                }
            }
        }
    }

    override fun getLayoutName(): String {
        return "mw_one_key_register"
    }

    override fun initData() {
        Handler().postDelayed({
            screenCapture()
        }, 300)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }
        setClickListener("mw_tv_to_login") {
            DialogUtils.showLoginDialog(mActivity)
            // The login dialog is shown first, then this one is dismissed.
            dismissAllowingStateLoss()
        }
        setClickListener("mw_copy_account"){
            // Builds two lines, a label plus the username and a label plus the password; a missing
            // password argument appends the text "null".
            val info = buildString {
                append("魔玩账号：")
                append(userInfo.username)
                append("\n")
                append("魔玩密码：")
                append(arguments?.getString(KEY_PWD))
            }
            info.copyToClipboard(mActivity)
        }
        setClickListener("mw_tv_to_game") {
            if (!mCheckBox.isChecked) {
                // When SCREEN_TYPE is 1 the base dialog's toast is used; any other value uses a
                // centred toast.
                if (SdkConstants.SCREEN_TYPE == 1) showToast("请先阅读并同意用户协议及隐私协议") else ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
                return@setClickListener
            }
            // Only reached with the checkbox ticked: this dialog closes before the small username
            // dialog opens.
            dismissAllowingStateLoss()
            DialogUtils.showSmallUsernameDialog(mActivity)
        }
        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }
        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }
    }

    override fun initView() {
        val tvUserName = findView("mw_tv_username") as TextView
        tvUserName.text = userInfo.username
        val tvPwd = findView("mw_tv_pwd") as TextView
        tvPwd.text = arguments?.getString(KEY_PWD)

    }

    private fun screenCapture() {
        // The non-null assertion throws if the dialog is already gone when the delayed capture
        // runs.
        val window = dialog!!.window
        window?.decorView?.apply {
            // The drawing cache must be enabled and built before drawingCache yields a bitmap of
            // the whole decor view.
            isDrawingCacheEnabled = true
            buildDrawingCache()
            val bitmap = Bitmap.createBitmap(drawingCache)
            bitmap?.let {
                try {
                    // The name is the current epoch milliseconds plus .png, for example 12345.png.
                    val fileName = "${System.currentTimeMillis()}.png"
                    val saveFile = File(FileUtils.getScreenCapturePath(mActivity) + File.separator + fileName)
                    // use closes the stream even if compress throws; PNG is lossless, so the
                    // quality value 100 has no effect.
                    FileOutputStream(saveFile).use { fos ->
                        it.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.flush()
                    }
                    // insertImage adds the image to the media store, and the broadcast asks the
                    // media scanner to index the saved file.
                    MediaStore.Images.Media.insertImage(activity.contentResolver, saveFile.absolutePath, saveFile.name, null)
                    activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveFile.absolutePath)))

                    showToast("临时账号密码已截图保存至：mwzs/screen_capture")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }


    }

    /**
     * Opens the username registration dialog before the base back handling runs.
     */
    override fun onBackPressed() {
        DialogUtils.showUsernameRegDialog(mActivity)
        super.onBackPressed()
    }
}
