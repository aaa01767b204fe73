package co.selrania.android.mobileservices.core.enums;

/**
 * The mobile services the device offers, which the mobile services clients work on.
 */
public enum MSHostMode {
    GOOGLE_SERVICES("Google Mobile Services"),
    HUAWEI_HMS("Huawei Mobile Services"),
    UNKNOWN("Unknown");

    private final String localizedName;

    MSHostMode(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
