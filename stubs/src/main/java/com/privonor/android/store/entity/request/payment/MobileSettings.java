// Stand-in for the store SDK's mobile payment UI settings (com.privonor.android.store).
package com.privonor.android.store.entity.request.payment;

public final class MobileSettings {
    private final String mode;
    private final UiMobileProjectSettingHeader header;
    private final Boolean footer;

    public MobileSettings() { this(null, new UiMobileProjectSettingHeader(true, "cross"), null); }

    public MobileSettings(String mode, UiMobileProjectSettingHeader header, Boolean footer) {
        this.mode = mode;
        this.header = header;
        this.footer = footer;
    }

    public String getMode() { return mode; }

    public Boolean getFooter() { return footer; }
}
