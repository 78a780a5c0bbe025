package com.obmebex.sdkall.response;

/** The answer to a token check: code 15 when the channel login is valid. */
public class LoginResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Typed Object so Gson accepts any JSON shape here: a map, list, string or number.
         */
        private Object args;
        private String timestamp;
        private String sign;

        public Object getArgs() {
            return args;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
