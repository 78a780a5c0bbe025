/*
 * Holds a user's account data and decides whether a notice dialog should be shown by comparing
 * notice ids with "_"-joined ids kept in PreferencesHelper. isShowNoticeDialog runs the notice 1,
 * notice 3 and notice 2 checks in that order. The notice 2 and notice 3 checks may call a
 * PreferencesHelper setter, so they are not read-only.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.utils.PreferencesHelper

/**
 * 用户信息
 */
data class SmallUserInfoEntity(
    val uid: String,
    val username: String,
    val app_uid: String,
    val mobile: String,
    val token: String,
    var platform_money: Int,
    val question_contract_enabled: String,
    val unread_msg: Int,
    val everyday_duration: Int,
    val si: String,
    val ct: String,
    val notice_info1: NoticeEntity?,
    val notice_info2: List<NoticeEntity>?,
    val notice_info3: List<NoticeEntity>?,
    val game_duration: Int
){
    /**
     * 是否需要显示通知2弹窗
     */
    fun isShowNotice2Dialog(): Boolean {
        // Splits the stored ids on "_", so stored "a_b" with notices a and c leaves only c unseen.
        val notice2Ids = PreferencesHelper.getNotice2Ids().split("_")
        val hasNewNotice2 =  notice_info2?.find {
            !notice2Ids.contains(it.id)
        } != null
        // Returns false when the stored flag is off and no notice is unseen. A null list counts as
        // having no unseen notice.
        if (!PreferencesHelper.isShowNotice2() && !hasNewNotice2) {
            return false
        }
        if (hasNewNotice2) {
            val notices = notice_info2?.filter {
                !notice2Ids.contains(it.id)
            }
            return if (notices.isNullOrEmpty()) {
                false
            } else {
                // The setter runs only when exactly one notice is unseen. With two or more unseen
                // notices, the method returns true without calling it.
                if (notices.size == 1){
                    PreferencesHelper.setShowNotice2()
                }
                true
            }
        } else {
            // Reached only when no notice is unseen. Unless the stored ids changed since the first
            // read, this filter is empty and the result is false.
            val currentIds = PreferencesHelper.getNotice2Ids().split("_")
            val notices = notice_info2?.filter {
                !currentIds.contains(it.id)
            }
            return if (notices.isNullOrEmpty()) {
                false
            } else {
                if (notices.size == 1){
                    PreferencesHelper.setShowNotice2()
                }
                true
            }
        }
    }

    /**
     * 是否需要显示通知3弹窗
     */
    fun isShowNotice3Dialog(): Boolean {
        // Uses the same steps as isShowNotice2Dialog, with the notice 3 ids, flag and setter.
        val notice3Ids = PreferencesHelper.getNotice3Ids().split("_")
        val hasNewNotice3 =  notice_info3?.find {
            !notice3Ids.contains(it.id)
        } != null
        if (!PreferencesHelper.isShowNotice3() && !hasNewNotice3) {
            return false
        }
        if (hasNewNotice3) {
            val notices = notice_info3?.filter {
                !notice3Ids.contains(it.id)
            }
            return if (notices.isNullOrEmpty()) {
                false
            } else {
                if (notices.size == 1){
                    PreferencesHelper.setShowNotice3()
                }
                true
            }
        } else {
            val currentIds = PreferencesHelper.getNotice3Ids().split("_")
            val notices = notice_info3?.filter {
                !currentIds.contains(it.id)
            }
            return if (notices.isNullOrEmpty()) {
                false
            } else {
                if (notices.size == 1){
                    PreferencesHelper.setShowNotice3()
                }
                true
            }
        }
    }

    /**
     * Each check runs only when the earlier ones gave false, so an early true skips the later
     * checks and their setter calls.
     */
    fun isShowNoticeDialog(): Boolean {
       return if (notice_info1 != null && PreferencesHelper.isShowNotice1()) {
            true
        } else {
            isShowNotice3Dialog()
        } || isShowNotice2Dialog()
    }

}
