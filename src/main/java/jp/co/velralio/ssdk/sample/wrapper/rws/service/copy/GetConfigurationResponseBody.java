/*
 * Exposes the body of a copy configuration response, kept as a key-value map handed to the Element
 * superclass when the object is built. Every getter reads one fixed key through getStringValue and
 * returns a String. That includes settings such as the reset timer, font size, line spacing and
 * angle, so any numeric reading has to be parsed by the caller. No getter here writes to the map,
 * and none depends on another, so they can be called in any order.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Implementing ResponseBody lets this class be passed wherever that response body type is
 * expected, while Element supplies the lookup methods the getters use.
 */
public class GetConfigurationResponseBody extends Element implements ResponseBody {
    /**
     * Each constant is the exact map key read by one getter below. Changing its string changes
     * which entry that getter returns, so it has to match the key used in the response.
     */
    private static final String KEY_PAPER_TRAY_PRIORITY = "paperTrayPriority";
    private static final String KEY_AUTO_DENSITY_PHOTO = "autoDensityPhoto";
    private static final String KEY_AUTO_DENSITY_NONPHOTO = "autoDensityNonPhoto";
    private static final String KEY_AUTO_DENSITY_COLOR_PHOTO = "autoDensityColorPhoto";
    private static final String KEY_AUTO_DENSITY_COLOR_NONPHOTO = "autoDensityColorNonPhoto";
    private static final String KEY_COLOR_ORIGINAL_TYPE = "colorOriginalType";
    private static final String KEY_ORIGINAL_TYPE = "originalType";
    /**
     * This key and the next hold the back-side margin widths, left-right and top-bottom, which the
     * two getAutoMarginWidthBack getters read separately.
     */
    private static final String KEY_AUTO_MARGIN_WIDTH_BACK_LET_RIGHT = "autoMarginWidthBackLeftRight";
    private static final String KEY_AUTO_MARGIN_WIDTH_BACK_TOP_BOTTOM = "autoMarginWidthBackTopBottom";
    /**
     * The four combine keys are read independently. Nothing in this class relates the separator
     * line setting to its type or colour, so any such dependency is left to the caller.
     */
    private static final String KEY_COMBINE_ORDER = "combineOrder";
    private static final String KEY_COMBINE_SEPARATOR_LINE = "combineSeparatorLine";
    private static final String KEY_COMBINE_SEPARATOR_LINE_TYPE = "combineSeparatorLineType";
    private static final String KEY_COMBINE_SEPARATOR_LINE_COLOR = "combineSeparatorLineColor";
    private static final String KEY_MENU_PROTECT = "menuProtect";
    private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
    private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
    private static final String KEY_DPX_FORBIDDEN_FOR_BYPASS_TRAY_MISFEED_PREVENTION = "dpxForbiddenForBypassTrayMisfeedPrevention";
    /**
     * The keys from here through unauthorizedCopyPreventionTextPosition make up the unauthorized
     * copy prevention group: its kind, its effects, the mask settings and the text settings. Each
     * one is exposed as its own string.
     */
    private static final String KEY_COMPULSORY_UNAUTHORIZED_COPY_PREVENTION = "compulsoryUnauthorizedCopyPrevention";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_KIND = "unauthorizedCopyPreventionKind";
    private static final String KEY_DATA_SECURITY_FOR_COPYING_EFFECT = "dataSecurityForCopyingEffect";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_PATTERN_EFFECT = "unauthorizedCopyPreventionPatternEffect";
    private static final String KEY_MASK_PATTERN = "maskPattern";
    private static final String KEY_MASK_COLOR = "maskColor";
    private static final String KEY_MASK_DENSITY = "maskDensity";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_KIND = "unauthorizedCopyPreventionTextKind";
    /**
     * The two user text entries are separate keys, numbered 1 and 2, and each has its own getter
     * rather than sharing a list.
     */
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_USER_TEXT1 = "unauthorizedCopyPreventionUserText1";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_USER_TEXT2 = "unauthorizedCopyPreventionUserText2";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_FONT = "unauthorizedCopyPreventionTextFont";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_FONT_SIZE = "unauthorizedCopyPreventionTextFontSize";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_LINE_SPACING = "unauthorizedCopyPreventionTextLineSpacing";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_ANGLE = "unauthorizedCopyPreventionTextAngle";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_REPEAT = "unauthorizedCopyPreventionTextRepeat";
    private static final String KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_POSITION = "unauthorizedCopyPreventionTextPosition";
    /**
     * The last two keys, for bypass tray size priority and ADF original size detection, stand
     * apart from the copy prevention group.
     */
    private static final String KEY_BYPASS_TRAY_SIZE_PRIORITY = "bypassTraySizePriority";
    private static final String KEY_ADF_ORIGINAL_SIZE_DETECTION = "adfOriginalSizeDetection";

    /**
     * The map is handed to Element as is, and every getter resolves its key against what Element
     * holds. What a getter returns for an absent key is decided by Element.getStringValue, not by
     * this class.
     */
    public GetConfigurationResponseBody(Map<String, Object> map) {
        super(map);
    }

    /**
     * Like every getter in this class, this returns the value for its key with no checking or
     * conversion done here.
     */
    public String getPaperTrayPriority() {
        return getStringValue(KEY_PAPER_TRAY_PRIORITY);
    }

    public String getAutoDensityPhoto() {
        return getStringValue(KEY_AUTO_DENSITY_PHOTO);
    }

    public String getAutoDensityNonPhoto() {
        return getStringValue(KEY_AUTO_DENSITY_NONPHOTO);
    }

    public String getAutoDensityColorPhoto() {
        return getStringValue(KEY_AUTO_DENSITY_COLOR_PHOTO);
    }

    public String getAutoDensityColorNonPhoto() {
        return getStringValue(KEY_AUTO_DENSITY_COLOR_NONPHOTO);
    }

    public String getColorOriginalType() {
        return getStringValue(KEY_COLOR_ORIGINAL_TYPE);
    }

    public String getOriginalType() {
        return getStringValue(KEY_ORIGINAL_TYPE);
    }

    public String getAutoMarginWidthBackLeftRight() {
        return getStringValue(KEY_AUTO_MARGIN_WIDTH_BACK_LET_RIGHT);
    }

    public String getAutoMarginWidthBackTopBottom() {
        return getStringValue(KEY_AUTO_MARGIN_WIDTH_BACK_TOP_BOTTOM);
    }

    public String getCombineOrder() {
        return getStringValue(KEY_COMBINE_ORDER);
    }

    public String getCombineSeparatorLine() {
        return getStringValue(KEY_COMBINE_SEPARATOR_LINE);
    }

    public String getCombineSeparatorLineType() {
        return getStringValue(KEY_COMBINE_SEPARATOR_LINE_TYPE);
    }

    public String getCombineSeparatorLineColor() {
        return getStringValue(KEY_COMBINE_SEPARATOR_LINE_COLOR);
    }

    public String getMenuProtect() {
        return getStringValue(KEY_MENU_PROTECT);
    }

    /**
     * The reset timer comes back as a String. Because no parsing happens here, turning it into a
     * number is up to the caller.
     */
    public String getAutoResetTimer() {
        return getStringValue(KEY_AUTO_RESET_TIMER);
    }

    public String getAuthenticationRequired() {
        return getStringValue(KEY_AUTHENTICATION_REQUIRED);
    }

    public String getDpxForbiddenForBypassTrayMisfeedPrevention() {
        return getStringValue(KEY_DPX_FORBIDDEN_FOR_BYPASS_TRAY_MISFEED_PREVENTION);
    }

    /**
     * Whether copy prevention is compulsory is returned as a String, not a Boolean, so callers
     * compare it as text rather than testing it as a flag.
     */
    public String getCompulsoryUnauthorizedCopyPrevention() {
        return getStringValue(KEY_COMPULSORY_UNAUTHORIZED_COPY_PREVENTION);
    }

    public String getUnauthorizedCopyPreventionKind() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_KIND);
    }

    public String getDataSecurityForCopyingEffect() {
        return getStringValue(KEY_DATA_SECURITY_FOR_COPYING_EFFECT);
    }

    public String getUnauthorizedCopyPreventionPatternEffect() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_PATTERN_EFFECT);
    }

    public String getMaskPattern() {
        return getStringValue(KEY_MASK_PATTERN);
    }

    public String getMaskColor() {
        return getStringValue(KEY_MASK_COLOR);
    }

    public String getMaskDensity() {
        return getStringValue(KEY_MASK_DENSITY);
    }

    public String getUnauthorizedCopyPreventionTextKind() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_KIND);
    }

    /**
     * This text and the second user text are read from separate keys, so setting one in the
     * response has no effect on the other.
     */
    public String getUnauthorizedCopyPreventionUserText1() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_USER_TEXT1);
    }

    public String getUnauthorizedCopyPreventionUserText2() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_USER_TEXT2);
    }

    public String getUnauthorizedCopyPreventionTextFont() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_FONT);
    }

    /**
     * The font size, line spacing and angle getters all return strings. A caller that needs
     * numbers has to convert them and handle text that does not parse.
     */
    public String getUnauthorizedCopyPreventionTextFontSize() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_FONT_SIZE);
    }

    public String getUnauthorizedCopyPreventionTextLineSpacing() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_LINE_SPACING);
    }

    public String getUnauthorizedCopyPreventionTextAngle() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_ANGLE);
    }

    public String getUnauthorizedCopyPreventionTextRepeat() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_REPEAT);
    }

    public String getUnauthorizedCopyPreventionTextPosition() {
        return getStringValue(KEY_UNAUTHORIZED_COPY_PREVENTION_TEXT_POSITION);
    }

    public String getBypassTraySizePriority() {
        return getStringValue(KEY_BYPASS_TRAY_SIZE_PRIORITY);
    }

    /**
     * This getter reads the last configuration key. A new setting needs both a new key constant
     * and a getter like this one that reads it.
     */
    public String getAdfOriginalSizeDetection() {
        return getStringValue(KEY_ADF_ORIGINAL_SIZE_DETECTION);
    }
}
