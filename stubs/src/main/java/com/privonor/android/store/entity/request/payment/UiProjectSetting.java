// Stand-in for the store SDK's payment UI settings (com.privonor.android.store): carried with an order.
package com.privonor.android.store.entity.request.payment;

public final class UiProjectSetting {
    private final String size;
    private final String theme;
    private final String version;
    private final String desktop;
    private final MobileSettings mobile;
    private final String licenseUrl;
    private final String mode;
    private final String userAccount;
    private final Boolean gpQuickPaymentButton;

    public UiProjectSetting() {
        this("medium", "default", null, null, new MobileSettings(), null, null, null, null);
    }

    public UiProjectSetting(String size, String theme, String version, String desktop, MobileSettings mobile,
                            String licenseUrl, String mode, String userAccount, Boolean gpQuickPaymentButton) {
        this.size = size;
        this.theme = theme;
        this.version = version;
        this.desktop = desktop;
        this.mobile = mobile;
        this.licenseUrl = licenseUrl;
        this.mode = mode;
        this.userAccount = userAccount;
        this.gpQuickPaymentButton = gpQuickPaymentButton;
    }

    public String getSize() { return size; }

    public String getTheme() { return theme; }

    public String getVersion() { return version; }

    public String getDesktop() { return desktop; }

    public String getLicenseUrl() { return licenseUrl; }

    public String getMode() { return mode; }

    public String getUserAccount() { return userAccount; }

    public Boolean getGpQuickPaymentButton() { return gpQuickPaymentButton; }
}
