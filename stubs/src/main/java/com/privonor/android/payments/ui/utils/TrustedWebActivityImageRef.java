// Stand-in for the payments SDK's splash image reference (com.privonor.android.payments): a drawable
// id or an image file.
package com.privonor.android.payments.ui.utils;

public final class TrustedWebActivityImageRef {
    private final int drawableId;
    private final String filepath;

    private TrustedWebActivityImageRef(int drawableId, String filepath) {
        this.drawableId = drawableId;
        this.filepath = filepath;
    }

    public static TrustedWebActivityImageRef forDrawableId(int drawableId) {
        return new TrustedWebActivityImageRef(drawableId, null);
    }

    public static TrustedWebActivityImageRef forFilepath(String filepath) {
        return new TrustedWebActivityImageRef(0, filepath);
    }
}
