package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

/**
 * The scanner configuration as the application keeps it; values not received keep their defaults
 * (false, 0 or null).
 */
public class Configuration {
    /**
     * This is a plain holder that validates nothing, so the documented ranges and values hold only
     * if callers keep to them.
     */
    private boolean mNonDsmDestination;
    /**
     * The length is 6 so that num 1 to 5 indexes the array directly. Index 0 stays unused, and num
     * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private final String[] mRegisterdScanSizeName = new String[6];
    private final String[] mRegisterdScanSizeX = new String[6];
    private final String[] mRegisterdScanSizeY = new String[6];
    private boolean mLimitEmailSize;
    private int mMaxEmailSize;
    private boolean mEmailDividing;
    private int mEmailDividingNumber;
    private boolean mResetSecretJobSettings;
    private String mMenuProtect;
    /**
     * Seconds. 0 is both the default before any set and a value that may be received, so the two
     * cannot be told apart.
     */
    private int mAutoResetTimer;
    private boolean mAuthenticationRequired;
    private String mProgramSettingForDestinations;
    private String mCompressionMonochrome;
    private String mCompressionGrayscaleFullcolor;
    private String mCompressionMethodHighCompressionPdf;
    private String mCompressionLevelHighCompressionPdf;

    /** @param value false when destinations are limited to the device's own */
    public void setNonDsmDestination(boolean value) {
        mNonDsmDestination = value;
    }

    /** @return false when destinations are limited to the device's own */
    public boolean getNonDsmDestination() {
        return mNonDsmDestination;
    }

    /** Registered size num (1 to 5): the name of the registered size. */
    public void setRegisterdScanSizeName(int num, String value) {
        // num is the array index itself, not num - 1; set the name, X and Y with the same num for
        // one size.
        mRegisterdScanSizeName[num] = value;
    }

    /** Registered size num (1 to 5): the name of the registered size. */
    public String getRegisterdScanSizeName(int num) {
        return mRegisterdScanSizeName[num];
    }

    /** Registered size num (1 to 5): the registered X size. */
    public void setRegisterdScanSizeX(int num, String value) {
        mRegisterdScanSizeX[num] = value;
    }

    /** Registered size num (1 to 5): the registered X size. */
    public String getRegisterdScanSizeX(int num) {
        return mRegisterdScanSizeX[num];
    }

    /** Registered size num (1 to 5): the registered Y size. */
    public void setRegisterdScanSizeY(int num, String value) {
        mRegisterdScanSizeY[num] = value;
    }

    /** Registered size num (1 to 5): the registered Y size. */
    public String getRegisterdScanSizeY(int num) {
        return mRegisterdScanSizeY[num];
    }

    /** @param value whether mail size is limited */
    public void setLimitEmailSize(boolean value) {
        mLimitEmailSize = value;
    }

    /** @param value the largest mail size */
    public void setMaxEmailSize(int value) {
        mMaxEmailSize = value;
    }

    /** @param value whether large mail is divided */
    public void setEmailDividing(boolean value) {
        mEmailDividing = value;
    }

    /** @param value the number of parts a mail may be divided into */
    public void setEmailDividingNumber(int value) {
        mEmailDividingNumber = value;
    }

    /** @param value whether secret job settings are reset after a job */
    public void setResetSecretJobSettings(boolean value) {
        mResetSecretJobSettings = value;
    }

    /** @return whether secret job settings are reset after a job */
    public boolean getResetSecretJobSettings() {
        return mResetSecretJobSettings;
    }

    /** @param value "none", "level1" or "level2" */
    public void setMenuProtect(String value) {
        mMenuProtect = value;
    }

    /** @return "none", "level1" or "level2" */
    public String getMenuProtect() {
        return mMenuProtect;
    }

    /** @param value the auto reset time in seconds */
    public void setAutoResetTimer(int value) {
        mAutoResetTimer = value;
    }

    /** @return the auto reset time in seconds */
    public int getAutoResetTimer() {
        return mAutoResetTimer;
    }

    /** @param value whether authentication is required */
    public void setAuthenticationRequired(boolean value) {
        mAuthenticationRequired = value;
    }

    /** @return whether authentication is required */
    public boolean getAuthenticationRequired() {
        return mAuthenticationRequired;
    }

    /** @param value e.g. "include_destinations" */
    public void setProgramSettingForDestinations(String value) {
        mProgramSettingForDestinations = value;
    }

    /** @return e.g. "include_destinations" */
    public String getProgramSettingForDestinations() {
        return mProgramSettingForDestinations;
    }

    /** @param value monochrome compression */
    public void setCompressionMonochrome(String value) {
        mCompressionMonochrome = value;
    }

    /** @return monochrome compression */
    public String getCompressionMonochrome() {
        return mCompressionMonochrome;
    }

    /** @param value grayscale and full colour compression */
    public void setCompressionGrayscaleFullcolor(String value) {
        mCompressionGrayscaleFullcolor = value;
    }

    /** @return grayscale and full colour compression */
    public String getCompressionGrayscaleFullcolor() {
        return mCompressionGrayscaleFullcolor;
    }

    /** @param value the compression method of high compression PDF */
    public void setCompressionMethodHighCompressionPdf(String value) {
        mCompressionMethodHighCompressionPdf = value;
    }

    /** @return the compression method of high compression PDF */
    public String getCompressionMethodHighCompressionPdf() {
        return mCompressionMethodHighCompressionPdf;
    }

    /** @param value the compression level of high compression PDF */
    public void setCompressionLevelHighCompressionPdf(String value) {
        mCompressionLevelHighCompressionPdf = value;
    }

    /** @return the compression level of high compression PDF */
    public String getCompressionLevelHighCompressionPdf() {
        return mCompressionLevelHighCompressionPdf;
    }
}
