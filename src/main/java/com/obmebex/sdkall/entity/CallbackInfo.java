/*
 * Public mutable fields. The ints default to 0 and the strings to null.
 */
package com.obmebex.sdkall.entity;

/** What the game receives after a login that the server accepted. */
public class CallbackInfo {
    public int statusCode;
    public String userId;
    public String platformUserId;
    public String timestamp;
    public String sign;
    public String desc;
    public int platformId;

    @Override
    public String toString() {
        // Lists all seven fields, the sign included.
        return "CallbackInfo{statusCode=" + statusCode + ", userId=" + userId + ", platformUserId=" + platformUserId
                + ", timestamp=" + timestamp + ", sign=" + sign + ", desc=" + desc + ", platformId=" + platformId + "}";
    }
}
