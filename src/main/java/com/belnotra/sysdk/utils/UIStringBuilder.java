/*
 * Builds display text in which each null appended is replaced by nullReplaced, which is empty
 * unless it is set. append returns this so calls can chain.
 */
package com.belnotra.sysdk.utils;

public class UIStringBuilder {
    public static final String EMPTY_REPLACE_TYPE="";
    public StringBuilder builder;
    public String nullReplaced;
    public UIStringBuilder() {
        builder = new StringBuilder();
        nullReplaced="";
    }

    public UIStringBuilder append(CharSequence s) {
        if (s==null){
            builder.append(nullReplaced);
        }else{
            builder.append(s);
        }
        return this;
    }
    /**
     * A null argument resets the replacement to empty; the change affects only later appends.
     */
    public void setNullReplaceStr(String text){
        if(text==null)
            nullReplaced=EMPTY_REPLACE_TYPE;
        else
            nullReplaced=text;
    }
    @Override
    public String toString() {
        return builder.toString();
    }
}
