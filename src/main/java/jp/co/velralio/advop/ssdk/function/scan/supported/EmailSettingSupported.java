package jp.co.velralio.advop.ssdk.function.scan.supported;

/**
 * What the device supports for the e-mail setting.
 */
public final class EmailSettingSupported {

    /**
     * This is false both when the device denies the feature and when it gives no flag.
     */
    private final boolean adminAddressAsSender;

    public EmailSettingSupported(boolean adminAddressAsSender) {
        this.adminAddressAsSender = adminAddressAsSender;
    }

    /**
     * Returns whether the administrator's address may be the sender.
     */
    public boolean isAdminAddresAsSender() {
        return adminAddressAsSender;
    }
}
