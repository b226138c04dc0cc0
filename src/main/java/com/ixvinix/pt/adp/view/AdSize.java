/*
 * Lists the formats a banner may request. Each constant carries its "WxH" text, which toString
 * returns and the request sends as its adFormat parameter.
 */
package com.ixvinix.pt.adp.view;

/**
 * The banner formats TWMAdView can lay out; toString() gives "WxH".
 */
public enum AdSize {
    SIZE_640x100("640x100"),
    SIZE_320x320("320x320"),
    SIZE_300x250("300x250"),
    SIZE_1024x90("1024x90"),
    SIZE_728x90("728x90"),
    SIZE_468x60("468x60"),
    SIZE_110x700("110x700"),
    SIZE_640x640("640x640");

    private final String format;

    AdSize(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return format;
    }
}
