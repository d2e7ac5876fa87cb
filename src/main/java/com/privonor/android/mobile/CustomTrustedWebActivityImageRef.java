package com.privonor.android.mobile;

/**
 * The image of a trusted web activity's splash screen. The empty reference shows no image, only
 * the splash screen's background colour.
 */
public final class CustomTrustedWebActivityImageRef {
    /**
     * The only instance. The constructor is private, so getEmpty is the only way to get a
     * reference.
     */
    private static final CustomTrustedWebActivityImageRef EMPTY = new CustomTrustedWebActivityImageRef();

    private CustomTrustedWebActivityImageRef() {
    }

    public static CustomTrustedWebActivityImageRef getEmpty() {
        return EMPTY;
    }
}
