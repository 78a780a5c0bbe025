/*
 * Maps the SDK's account, sub-account, activity, gift, voucher, payment and online-time operations
 * onto form-encoded POST or plain GET requests, all sent to one relative path and told apart by
 * the g, m and a query parameters. Retrofit builds the implementation, and each method returns a
 * Call that sends nothing until it is executed or enqueued. Kotlin evaluates default arguments on
 * every call, so defaults read from UserHelper.userInfo, UserHelper.smallUserInfo and SdkConstants
 * reflect the state at that moment; before login data is set they send empty strings. Every
 * response is a BaseResp wrapping a payload type chosen per endpoint.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityDataEntity
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.entity.FanLiEntity
import com.belnotra.sysdk.entity.GiftDataEntity
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.entity.KFEntity
import com.belnotra.sysdk.entity.KaiFuDataEntity
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayDataEntity
import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.SmallUsernameRoleInfo
import com.belnotra.sysdk.entity.TaskEntity
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.VoucherCard
import com.belnotra.sysdk.entity.WXPayQueryEntity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    /**
     * The caller builds the sign value; this interface only places it in the form body next to the
     * credentials.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=user_login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /**
     * sdk_version defaults to "5.0", the same literal doInit sends as version, so a call with only
     * username and password still carries it.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_user")
    fun usernameRegister(@Field("username") username: String, @Field("password") password: String, @Field("sdk_version") sdk_version: String = "5.0"): Call<BaseResp<UserInfo>>

    /**
     * Unlike usernameRegister, no username field is sent; the request carries only the password
     * and sdk_version.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_trial")
    fun oneKeyRegister(@Field("password") password: String, @Field("sdk_version") sdk_version: String = "5.0"): Call<BaseResp<UserInfo>>

    /**
     * source and sdk_version follow the three required fields, so a positional call with code,
     * mobile and password picks up both defaults ("sdk", "5.0").
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_mobile")
    fun mobileRegister(@Field("code") code: String, @Field("mobile") mobile: String, @Field("password") password: String, @Field("source") source: String = "sdk", @Field("sdk_version") sdk_version: String = "5.0"): Call<BaseResp<UserInfo>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=code_login")
    fun codeLogin(@Field("mobile") mobile: String, @Field("code") code: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /**
     * type goes out as a plain integer, and the payload is typed Any, so callers get no typed data
     * back beyond the BaseResp wrapper.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=send_message")
    fun sendSms(@Field("mobile") mobile: String, @Field("type") type: Int, @Field("sign") sign: String): Call<BaseResp<Any>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=modify_password_msg")
    fun recoverPwd(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=zs_login_verify")
    fun authLogin(@Field("uid") uid: String, @Field("token") token: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /**
     * id has a default but comes before required parameters, so a caller that wants that default
     * must use named arguments, e.g. modifyPwd(password = p, newpassword = n, sign = s); a
     * positional call must supply id first.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=modify_password")
    fun modifyPwd(@Field("id") id: String = UserHelper.userInfo?.uid ?: "", @Field("password") password: String, @Field("newpassword") newpassword: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=forget_password")
    fun setPwd(@Field("id") id: String, @Field("password") password: String, @Field("token") token: String, @Field("sign") sign: String): Call<BaseResp<Any>>



    /**
     * The type default here is 0, while unBindMobile defaults the same field to 1; both read uid
     * from the current login when it is not passed.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=bind_mobile")
    fun bindMobile(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("mobile") mobile: String, @Field("code") code: String, @Field("type") type: Int = 0, @Field("sign") sign: String): Call<BaseResp<Any?>>



    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=unbind_mobile")
    fun unBindMobile(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("mobile") mobile: String, @Field("code") code: String, @Field("type") type: Int = 1, @Field("sign") sign: String): Call<BaseResp<Any>>

    /**
     * version defaults to "5.0", the same literal the register calls send as sdk_version.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=do_init")
    fun doInit(@Field("ext") ext: String, @Field("sign") sign: String, @Field("version") version: String = "5.0"): Call<BaseResp<InitEntity>>

    /**
     * Every parameter has a default, so getRoleInfo() with no arguments works. The default sign is
     * built from uid, app_uid and appid in that order, with SdkConstants.CLIENT_KEY appended
     * before hashing. For example, uid 42, app_uid 7 and appid 9 give "uid=42&app_uid=7&appid=9"
     * followed by the key.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=get_appuid")
    fun getRoleInfo(
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: "",
        @Field("appid") appid: String = SdkConstants.APP_ID,
        @Field("sign") sign: String = MD5Util.md5("uid=" + UserHelper.userInfo?.uid + "&app_uid=" + UserHelper.smallUserInfo?.app_uid + "&appid=" + SdkConstants.APP_ID + SdkConstants.CLIENT_KEY)
    ): Call<BaseResp<SmallUsernameRoleInfo>>


    /**
     * The response payload is a list of SmallUsername, not a single entry.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=add_appuid")
    fun addSmallUsername(@Field("uid") uid: String,
                         @Field("nick_name") nick_name: String,
                         @Field("sign") sign: String
                         ): Call<BaseResp<List<SmallUsername>>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=check_switch_user")
    fun smallUsernameLogin(
            @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
            @Field("app_uid") app_uid: String,
            @Field("token") token: String? = UserHelper.userInfo?.token ?: "",
            @Field("real_name_verify") real_name_verify: String = "1",
            @Field("sign") sign: String
    ): Call<BaseResp<SmallUserInfoEntity>>


    /**
     * The default sign is computed from SdkConstants.getChannelId() followed by a fixed suffix,
     * not from the channel argument. If a caller passes another channel but keeps the default
     * sign, the request carries a sign built for the default channel.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=customer_service")
    fun getKFInfo(
            @Field("channel") channel: String = SdkConstants.getChannelId(),
            @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
            @Field("sign") sign: String = MD5Util.md5("channel=" + SdkConstants.getChannelId() + "CLIENT_SECRET_PLACEHOLDER")
    ): Call<BaseResp<KFEntity>>

    @GET("index.php?g=api&m=index&a=map")
    fun getUrlMap(): Call<BaseResp<MapEntity>>

    /**
     * uid and app_uid are placed after sign and default to the logged-in account and the selected
     * sub-account; the payload is a bare Int.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=id_auth")
    fun realName(@Field("real_name") real_name: String, @Field("id_card") id_card: String, @Field("sign") sign: String,
                 @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
                 @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: ""): Call<BaseResp<Int>>
    /**
     * Annotation order does not matter to Retrofit. The default sign hashes appid plus CLIENT_KEY,
     * yet sign is the only field sent; appid is not a separate form field.
     */
    @POST("index.php?g=api&m=selfRebate&a=gameRebate")
    @FormUrlEncoded
    fun getFanLi(
        @Field("sign") sign: String = MD5Util.md5("appid=" + SdkConstants.APP_ID + SdkConstants.CLIENT_KEY)
    ): Call<BaseResp<FanLiEntity>>


    @FormUrlEncoded
    @POST("index.php?g=api&m=Index&a=new_info_tips")
    fun getNewRedPoint(@Field("sign") sign: String, @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<RedPointNewEntity>>

    /**
     * This call sends no sign field. The payload type is nullable, so callers must handle a
     * response with no RedPointEntity.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=index&a=get_activity_info")
    fun getRedPoint(@Field("id") id: String,@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<RedPointEntity?>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_activity")
    fun getActivityList(@Field("page") page: Int, @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("appid") appid: String = SdkConstants.APP_ID,
                        @Field("sign") sign: String): Call<BaseResp<ActivityDataEntity>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_activity_detail")
    fun getActivityDetail(@Field("activity_id") activity_id: String, @Field("sign") sign: String, @Field("appid") appid: String = SdkConstants.APP_ID):
            Call<BaseResp<ActivityEntity>>

    /**
     * page is required but sits after two defaulted parameters, so callers keeping appid and uid
     * defaults must name page and sign.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=pay_list_by_user")
    fun getPayList(@Field("appid") appid: String = SdkConstants.APP_ID, @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("page") page: Int,
                   @Field("sign") sign: String): Call<BaseResp<PayDataEntity>>

    /**
     * Plain constants on the interface; Retrofit only turns the annotated abstract methods into
     * requests. SMALL_LOGIN_REAL_NAME has the same value as the real_name_verify default in
     * smallUsernameLogin.
     */
    companion object {
        const val MARK_TYPE_ACTIVITY = 2
        const val MARK_TYPE_GIFT = 3
        const val MARK_TYPE_VOUCHER = 4
        const val SMALL_LOGIN_NO_REAL_NAME = "0"
        const val SMALL_LOGIN_REAL_NAME = "1"
        const val STATUS_CANCEL_ACCOUNT = 1
        const val STATUS_CANCEL_CANCEL_ACCOUNT = 0
    }

    /**
     * uid defaults to the logged-in account; target_id, type and sign are required and must be
     * named when uid is left out.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=mark_game_activity")
    fun readActivity(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("target_id") target_id: String, @Field("type") type: Int, @Field("sign") sign: String):
            Call<BaseResp<Any?>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_openserver")
    fun getKaiFu(@Field("page") page: Int, @Field("appid") appid: String = SdkConstants.APP_ID, @Field("sign") sign: String):
            Call<BaseResp<KaiFuDataEntity>>

    /**
     * type defaults to 1. uid and username both come from the same UserHelper.userInfo snapshot
     * taken at call time.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_get_list_by_game")
    fun getGiftList(@Field("page") page: Int, @Field("uid") uid: String= UserHelper.userInfo?.uid?:"", @Field("username") username: String = UserHelper.userInfo?.username?:"", @Field("type") type: Int = 1, @Field("sign") sign: String):
            Call<BaseResp<GiftDataEntity>>

    /**
     * terminal_type is sent as the string "2", not as an integer field.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_info")
    fun getGiftDetail(@Field("pid") pid: String, @Field("terminal_type") terminal_type: String = "2", @Field("username") username: String= UserHelper.userInfo?.username?:"", @Field("sign") sign: String):
            Call<BaseResp<GiftEntity>>

    /**
     * The payload is a plain String rather than an entity type.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_get_package_code")
    fun getGift(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("pid") pid: String, @Field("username") username: String= UserHelper.userInfo?.username?:"", @Field("sign") sign: String):
            Call<BaseResp<String>>

    /**
     * A GET without parameters; the payload String is nullable.
     */
    @GET("index.php?g=api&m=Userbox&a=privacy_agreement")
    fun getPrivacyPolicy(): Call<BaseResp<String?>>

    @GET("index.php?g=api&m=user&a=user_agreement")
    fun getUserAgreement(): Call<BaseResp<String?>>

    /**
     * sign is the only required parameter here; token, uid and appid are filled from login state
     * and SdkConstants.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=voucher_list_by_game")
    fun getGameVoucherList(@Field("sign") sign: String, @Field("token") token: String = UserHelper.userInfo?.token ?: "", @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
                           @Field("appid") appid: String = SdkConstants.APP_ID):
            Call<BaseResp<VoucherCard>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=task_list")
    fun getTaskList(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("appid") appid: String = SdkConstants.APP_ID, @Field("token") token: String = UserHelper.userInfo?.token ?: "",
                    @Field("sign") sign: String):
            Call<BaseResp<TaskEntity>>

    /**
     * token is typed nullable, but its default falls back to "", so it is only omitted when a
     * caller passes null explicitly.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=player_logout_status")
    fun getCancelAccountStatus(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("token") token: String? = UserHelper.userInfo?.token ?: "",
                               @Field("sign") sign: String):
            Call<BaseResp<CancelAccountEntity>>

    /**
     * status has no default and must be given by the caller; uid and token default to the current
     * login.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=player_logout")
    fun cancelAccount(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("token") token: String? = UserHelper.userInfo?.token ?: "",
                      @Field("status") status: Int, @Field("sign") sign: String):
            Call<BaseResp<Any?>>

    /**
     * Only sign is required. token, uid and app_uid come from the current login and the selected
     * sub-account at the moment of the call.
     */
    @POST("index.php?g=api&m=indexbox&a=online_duration")
    @FormUrlEncoded
    fun onlineDuration(@Field("token") token: String = UserHelper.userInfo?.token ?: "", @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
                       @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: "", @Field("sign") sign: String): Call<BaseResp<Any>>

    /**
     * Beyond onlineDuration's fields, si and ct are read from UserHelper.smallUserInfo, each
     * falling back to "" when no sub-account is set.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=indexbox&a=report_offline")
    fun reportOffline(@Field("token") token: String = UserHelper.userInfo?.token ?: "", @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
                      @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: "", @Field("sign") sign: String, @Field("si") si: String = UserHelper.smallUserInfo?.si ?: "", @Field("ct") ct: String = UserHelper.smallUserInfo?.ct ?: ""): Call<BaseResp<Any>>

    /**
     * All order and role values are strings. android_id and imei are filled from two different
     * device sources (DeviceConstant and SdkRepositoryInterface). token, uid and app_uid come from
     * login state unless passed.
     */
    @POST("index.php?g=api&m=pay&a=sdk_pay_start")
    @FormUrlEncoded
    fun pay(@Field("amount") amount: String, @Field("serverID") serverID: String,
            @Field("serverNAME") serverNAME: String, @Field("roleID") roleID: String,
            @Field("roleNAME") roleNAME: String, @Field("productID") productID: String,
            @Field("productNAME") productNAME: String, @Field("payType") payType: String,
            @Field("payMode") payMode: String, @Field("extend") extend: String,
            @Field("origPrice") origPrice: String, @Field("coupon_id") coupon_id: String,
            @Field("coupon_money") coupon_money: String, @Field("android_id") android_id: String = DeviceConstant.machineCode,
           @Field("imei") imei: String = SdkRepositoryInterface.getInstance().machineCode,
            @Field("sign") sign: String,
            @Field("deviceType") deviceType: String = "1", @Field("token") token: String = UserHelper.userInfo?.token
                ?: "", @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
            @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: ""): Call<BaseResp<PayEntity>>

    @POST
    @FormUrlEncoded
    fun wxPayQuery(@Url url: String, @Field("orderID") orderID: String, @Field("sign") sign: String): Call<BaseResp<WXPayQueryEntity>>

    @POST("index.php?g=api&m=pay&a=sdk_pay_query")
    @FormUrlEncoded
    fun payQuery(@Field("orderID") orderID: String, @Field("token") token: String = UserHelper.userInfo?.token ?: "", @Field("sign") sign: String): Call<BaseResp<WXPayQueryEntity>>

    /**
     * amount is sent as a string; token and uid default to the current login.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=user_center_pay")
    fun payInit(@Field("amount") amount: String, @Field("sign") sign: String, @Field("token") token: String = UserHelper.userInfo?.token ?: "",
                @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<PayInitEntity>>

    /**
     * The payload is a bare Int.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=refresh_platmoney")
    fun refreshPlatCoin(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("sign") sign: String): Call<BaseResp<Int>>

    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=denomination_list")
    fun getDenominationList(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("sign") sign: String): Call<BaseResp<List<DenominationEntity>>>

    /**
     * payType is an Int here, while pay sends its payType as a String; app_uid defaults to the
     * selected sub-account.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=PlatformPay&a=platform_pay_start")
    fun platCoinPay(@Field("amount") amount: String, @Field("denomination") denomination: String,
                    @Field("discount") discount: String, @Field("payType") payType: Int, @Field("cards_id") cards_id: String,
                    @Field("sign") sign: String, @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "", @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: ""):
            Call<BaseResp<PayEntity>>

    /**
     * info carries caller-supplied text; uid defaults to the logged-in account.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=index&a=sdk_pay_warning")
    fun submitPayErrorMsg(@Field("info") info: String, @Field("sign") sign: String,
                          @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<Any?>>

    /**
     * Each map entry becomes one form field, so the caller decides every field name and value,
     * including any sign. The target address also comes from the url argument.
     */
    @FormUrlEncoded
    @POST
    fun submitRoleInfo(@Url url: String, @FieldMap params: Map<String, String>): Call<BaseResp<Any?>>

}
