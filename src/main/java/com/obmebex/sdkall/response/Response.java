/*
 * Code-and-message pair that Gson fills from server JSON through the no-argument constructor, or
 * that code builds directly for local failures.
 */
package com.obmebex.sdkall.response;

/** An answer of the aggregate SDK's server. */
public class Response {
    private int code;
    private String message;

    public Response() {
    }

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
