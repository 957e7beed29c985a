/*
 * Bundles one scan setting's resource string, its feedback text and icon resource IDs and an
 * optional ScanRequestAttribute, plus slide and enabled flags that the setters can change later.
 * The four constructors fill different subsets of these fields. Any ID a constructor skips keeps
 * NO_RES_ID (-1), and a skipped attribute stays null.
 */
package jp.co.velralio.advop.scanner.resources.common;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public class ScanSettingData {

	private static final int NO_RES_ID = -1;

	private String mResource;
	private int mSelectResId = NO_RES_ID;
	private int mFeedbackTextResId = NO_RES_ID;

	private int mFeedbackTextResIdTop = NO_RES_ID;
	private int mFeedbackTextResIdMenu = NO_RES_ID;
	private int mFeedbackTextResIdSelect = NO_RES_ID;
	private int mFeedbackIconResId = NO_RES_ID;
	private boolean mIsSlide = false;
	private boolean mIsEnabled = true;

	private ScanRequestAttribute mScanRequestAttribute;

	public ScanSettingData(String resource_id, int feedback_text_resid, int feedback_icon_resid){
		mResource = resource_id;
		mFeedbackTextResId = feedback_text_resid;
		mFeedbackIconResId = feedback_icon_resid;
	}

	/**
	 * Only this constructor fills the top, menu and select text IDs, and it also copies the top ID
	 * into mFeedbackTextResId. So getFeedbackTextResId and getFeedbackTextResIdTop return the same
	 * value, for example both 7 when 7 is passed as the top ID. With the other constructors those
	 * three stay -1.
	 */
	public ScanSettingData(String resource_id, int feedback_text_resid_top, int feedback_text_resid_menu, int feedback_text_resid_select, int feedback_icon_resid, ScanRequestAttribute scanRequestAttribute){
		mResource = resource_id;
		mFeedbackTextResId = feedback_text_resid_top;
		mFeedbackTextResIdTop = feedback_text_resid_top;
		mFeedbackTextResIdMenu = feedback_text_resid_menu;
		mFeedbackTextResIdSelect = feedback_text_resid_select;
		mFeedbackIconResId = feedback_icon_resid;
		mScanRequestAttribute = scanRequestAttribute;
	}

	public ScanSettingData(String resource_id, int feedback_text_resid, int feedback_icon_resid, ScanRequestAttribute scanRequestAttribute){
		mResource = resource_id;
		mFeedbackTextResId = feedback_text_resid;
		mFeedbackIconResId = feedback_icon_resid;
		mScanRequestAttribute = scanRequestAttribute;
	}

	/**
	 * This form sets no icon, so getFeedbackIconResId returns -1, and a caller that uses the icon
	 * as a resource ID has to allow for that.
	 */
	public ScanSettingData(String resource_id, int feedback_text_resid, ScanRequestAttribute scanRequestAttribute){
		mResource = resource_id;
		mFeedbackTextResId = feedback_text_resid;
		mScanRequestAttribute = scanRequestAttribute;
	}

    public String getResource() {
        return mResource;
    }

    /**
     * mSelectResId is never assigned after its initialiser, so this always returns -1.
     */
    public int getSelectResId() {
        return mSelectResId;
    }

    public int getFeedbackTextResId() {
        return mFeedbackTextResId;
    }

    public int getFeedbackTextResIdTop() {
        return mFeedbackTextResIdTop;
    }

    public int getFeedbackTextResIdMenu() {
        return mFeedbackTextResIdMenu;
    }

    public int getFeedbackTextResIdSelect() {
        return mFeedbackTextResIdSelect;
    }

    public int getFeedbackIconResId() {
        return mFeedbackIconResId;
    }

    public ScanRequestAttribute getScanRequestAttribute() {
        return mScanRequestAttribute;
    }

    public boolean getIsSlide() {
        return mIsSlide;
    }

    public void setIsSlide(boolean isSlide) {
        this.mIsSlide = isSlide;
    }

    public boolean getIsEnable() {
        return mIsEnabled;
    }

    public void setIsEnable(boolean isEnable) {
        this.mIsEnabled = isEnable;
    }
}
