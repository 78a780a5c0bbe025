package com.obmebex.sdkall.entity;

/** The channel's login data that the server checks, as a JSON string. */
public class Args {
    /**
     * Null until a channel fills it.
     */
    public String args;
}
