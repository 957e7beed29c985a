/*
 * Pairs a resource string with a feedback text resource ID and two UI flags, slide and enabled,
 * which callers can change through the setters after construction.
 */
package jp.co.velralio.advop.scanner.resources.common;

public class RestrictDeviceSettingData {

	/**
	 * NO_RES_ID marks an unset resource ID. mSelectResId has no setter and no constructor
	 * argument, so it always reads -1.
	 */
	private static final int NO_RES_ID = -1;
	
    private String mResource;
    private int mSelectResId = NO_RES_ID;
    private int mFeedbackTextResId = NO_RES_ID;
    private boolean mIsSlide = false;
    private boolean mIsEnabled = true;

	public RestrictDeviceSettingData(String resource_id, int feedback_text_resid){
		mResource = resource_id;
		mFeedbackTextResId = feedback_text_resid;
	}

    public String getResource() {
        return mResource;
    }

    public int getSelectResId() {
        return mSelectResId;
    }

    public int getFeedbackTextResId() {
        return mFeedbackTextResId;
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
