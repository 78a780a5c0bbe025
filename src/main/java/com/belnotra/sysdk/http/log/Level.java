package com.belnotra.sysdk.http.log;

/** How much of each exchange LoggingInterceptor writes. */
public enum Level {
    /** nothing */
    NONE,
    /** request line and response status */
    BASIC,
    /** plus headers */
    HEADERS,
    /** plus bodies */
    BODY
}
