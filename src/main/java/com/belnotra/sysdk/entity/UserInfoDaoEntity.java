/*
 * Row model for saved accounts. The UserInfo constructor copies uid, username, nickname, mobile
 * and token, and stamps lastLoginTime with the current time. It also records the channel from
 * SdkConstants.getChannelId, which reads ContextProvider.context. pwd is not filled by that
 * constructor and stays null until setPwd is called. The no-argument constructor leaves every
 * field null for a reader to fill.
 */
package com.belnotra.sysdk.entity;

import com.belnotra.sysdk.common.java.SdkConstants;

/** One saved account row of table mw_user_info. */
public class UserInfoDaoEntity {
    private String userid;
    private String username;
    private String nickname;
    private String mobile;
    private String pwd;
    private String token;
    private String lastLoginTime;
    private String channelId;

    public UserInfoDaoEntity() {
    }

    public UserInfoDaoEntity(UserInfo userInfo) {
        userid = userInfo.getUid();
        username = userInfo.getUsername();
        nickname = userInfo.getNick_name();
        mobile = userInfo.getMobile();
        token = userInfo.getToken();
        // Wall-clock milliseconds since the epoch, stored as decimal text rather than as a number.
        lastLoginTime = String.valueOf(System.currentTimeMillis());
        channelId = SdkConstants.getChannelId();
    }

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(String lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
}
