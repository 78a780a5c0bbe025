/*
 * Reports a role with two chained requests. It first fetches the URL map with no dialog and no
 * error toast. On success it posts the role's form fields, plus uid and app_uid, to
 * map.REPORT_DATA. Both IDs are empty strings when no user is stored.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.RoleInfo

/**
 * Reports the player's game role to the URL the server names in its map (REPORT_DATA).
 */
object RoleInfoSubmitManager {

    @JvmStatic
    fun submitRoleInfo(activity: Activity, roleInfo: RoleInfo) {
        Network.request<MapEntity> {
            showDialog = false
            showErrorToast = false
            onSuccess { map ->
                val params = LinkedHashMap(roleInfo.toParams())
                params["uid"] = UserHelper.userInfo?.uid ?: ""
                params["app_uid"] = UserHelper.smallUserInfo?.app_uid ?: ""
                Network.request<Any?> {
                    showDialog = false
                    request(activity, RetrofitClient.api.submitRoleInfo(map.REPORT_DATA, params))
                }
            }
            request(activity, RetrofitClient.api.getUrlMap())
        }
    }
}
