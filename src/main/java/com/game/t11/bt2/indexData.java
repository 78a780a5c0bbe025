/*
 * Holds five string fields with same-named accessors; the class never assigns them, so each
 * returns null unless set from outside.
 */
package com.game.t11.bt2;

class indexData {
    private String url;
    private String release;
    private String shengyue;
    private String tianxie;
    private String guangda;

    public String url() {
        return url;
    }
    public String release() {
        return release;
    }
    public String shengyue() {
        return shengyue;
    }
    public String tianxie() {
        return tianxie;
    }
    public String guangda() {
        return guangda;
    }
}
