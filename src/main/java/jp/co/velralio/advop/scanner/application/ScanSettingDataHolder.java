/*
 * Keeps the scan-settings model for a scanner app. It asks a ScanService which colors, file
 * formats, sides, preview modes, resolutions, PDF types, original sizes and orientations the
 * device supports, filters fixed catalogues of ScanSettingData entries down to those, and picks
 * factory values from them. Each setting exists in three tiers: factory (mFct*), saved default
 * (mDef*, persisted in SharedPreferences) and current selection (mSelected*). init must run first,
 * because it builds the supported lists and the size table, then copies factory into default and
 * default into selection. The entry setters accept only supported entries and re-run enable rules
 * that grey out conflicting combinations and may move the selection, and most accepted changes are
 * appended to a request list that callers drain with clearContinueRequestList.
 */
package jp.co.velralio.advop.scanner.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.simpleapp.common.InfoData;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVertical;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomX;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomY;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EmailSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.FileSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.PdfSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

/**
 * Not synchronized as a whole. Only the blocks on lockPref serialise updates of the mDef fields
 * and the preference reads and writes; the selection setters and the enable rules run without a
 * lock.
 */
public class ScanSettingDataHolder {
	/**
	 * Log tag for the boot-sequence markers in init and the error in setExportDefaultData. It is
	 * public and non-final, so other code can read or reassign it.
	 */
	public static String TAG = "KS:AP:SDtHldr";
	/**
	 * These keys are shared by SharedPreferences (loadPreference, setPreference) and by the string
	 * maps of createScanSettingMap, createExportDefaultData, loadScanSettingData and
	 * setExportDefaultData. One name therefore serves stored preferences and exported data alike,
	 * and changing a value makes data saved under the old name unreadable.
	 */
	private static final String KEY_COLOR = "scanColor";
	private static final String KEY_FILEFORMAT = "fileFormat";
	private static final String KEY_MULTIPAGEFORMAT = "multiPageFormat";
	private static final String KEY_SIDE = "originalSide";
	private static final String KEY_PREVIEW = "originalPreview";
	private static final String KEY_RESOLUTION = "scanResolution";
	private static final String KEY_SIZE = "originalSize";
	private static final String KEY_PDFTYPE = "pdfSetting";
	private static final String KEY_ORIENTATION = "originalOrientation";
	private static final String KEY_REVERSE_ORIENTATION = "originalReverseOrientation";
	
	/**
	 * Keys for the registered custom size: its name plus its X and Y sizes, kept as strings. On
	 * load they are compared verbatim against Configuration.getRegisterdScanSizeName,
	 * getRegisterdScanSizeX and getRegisterdScanSizeY.
	 */
	private static final String KEY_CUSTOM_SIZE_NAME = "custom_size_name";
	private static final String KEY_CUSTOM_SIZE_XRANGE = "originalSizeCustomX";
	private static final String KEY_CUSTOM_SIZE_YRANGE = "originalSizeCustomY";
	
	/**
	 * Full catalogues in fixed order, built once in the constructor. The supported lists hold
	 * these same ScanSettingData objects rather than copies, so setIsEnable on an entry fetched
	 * from a catalogue is also visible through the supported list.
	 */
	private final List<ScanSettingData> mAllColorList;
	private final List<ScanSettingData> mAllFileSettingList;
	private final List<ScanSettingData> mAllSideList;
	private final List<OriginalPreview> mAllPreviewList;
	private final List<ScanSettingData> mAllResolutionList;
	private final List<ScanSettingData> mAllPdfTypeList;
	/**
	 * Original-size table keyed by the MediaSizeName string; its insertion order becomes the order
	 * of mSupportedOriginalSizeLabelList. It is null until init or setExportDefaultData builds it,
	 * and that null is what lets init adopt the paperSizeType argument.
	 */
	private LinkedHashMap<String, ScanSettingData> mAllOriginalSizeMap = null;
	/**
	 * Catalogue of roll and sheet widths returned by getAllPaperEmptySizeList, which changes it in
	 * place on every call.
	 */
	private final List<ScanSettingData> mAllPaperEmptySizeList;
	private final List<ScanSettingData> mAllOriginalOrientationList;
	private final List<OriginalReverseOrientation> mAllOriginalReverseOrientationList;

	/**
	 * Monitor for the synchronized blocks that rewrite the mDef fields and read or write
	 * SharedPreferences.
	 */
	private Object lockPref = new Object();
	/**
	 * Default SharedPreferences of the Context given to the constructor; it keeps the mDef tier
	 * between runs.
	 */
	private SharedPreferences mPref;
	
	/**
	 * Per-device filtered lists, replaced by fresh empty lists in initSupportedList at the start
	 * of every init. The setters check membership here before accepting a selection.
	 */
	private List<ScanSettingData> mSupportedColorLabelList;
	private List<ScanSettingData> mSupportedFileSettingLabelList;
	private List<ScanSettingData> mSupportedSideLabelList;
	private List<OriginalPreview> mSupportedPreviewLabelList;
	private List<ScanSettingData> mSupportedResolutionLabelList;
	private List<ScanSettingData> mSupportedOriginalSizeLabelList;
	/**
	 * True only when setSupportedOriginalSizeList found AUTO among the device's sizes.
	 */
	private boolean mSupportedAutoSize;
	private List<ScanSettingData> mSupportedPdfTypeLabelList;
	/**
	 * True when the device reports PDF/A as its only PDF mode. It makes pdf_a the factory type and
	 * makes changePdfTypeEnable disable the other types.
	 */
	private boolean mIsPdfAOnly;
	/**
	 * When false, changePdfSettingEnable and changeResolutionEnable keep the high-compression PDF
	 * entry disabled.
	 */
	private boolean mIsHighCompPdf;
	private List<ScanSettingData> mSupportedOriginalOrientationList;
	private List<OriginalReverseOrientation> mSupportedOriginalReverseOrientationList;
	/**
	 * Left unchanged by init when the service reports no DestinationSetting support.
	 */
	private MaxBroadcastNumberSupported mMaxBroadcastNumber;
	private List<String> mSupportedDestinationType;
	

	/**
	 * Saved defaults. init seeds them from the factory tier; loadPreference, setInitValue,
	 * setFactorySetting and setExportDefaultData overwrite them; setPreference writes them to
	 * SharedPreferences; setDefSetting copies them into the selection.
	 */
	private ScanSettingData mDefScanColor;
	private ScanSettingData mDefFileSetting;
	private boolean mDefMultiPageFormat;
	private ScanSettingData mDefSide;
	private OriginalPreview mDefPreview;
	private ScanSettingData mDefResolution;
	private ScanSettingData mDefOriginalSize;
	private ScanSettingData mDefPdfType;
	private ScanSettingData mDefOriginalOrientation;
	private OriginalReverseOrientation mDefOriginalReverseOrientation;

	/**
	 * Factory values chosen in init from what the device supports. An object field here can stay
	 * null when its preferred entry is unsupported.
	 */
	private ScanSettingData mFctScanColor;
	private ScanSettingData mFctFileSetting;
	private boolean mFctMultiPageFormat;
	private ScanSettingData mFctSide;
	private OriginalPreview mFctPreview;
	private ScanSettingData mFctResolution;
	private ScanSettingData mFctOriginalSize;
	private ScanSettingData mFctPdfType;
	private ScanSettingData mFctOriginalOrientation;
	private OriginalReverseOrientation mFctOriginalReverseOrientation;
	
	/**
	 * Current selection used to build the scan request. It changes through the setters,
	 * setDefSetting and loadScanSettingData, and in a few places the enable rules assign it
	 * directly.
	 */
	private ScanSettingData mSelectedColor;
	private ScanSettingData mSelectedFileSetting;
	private boolean mSelectedMultiPageFormat;
	private ScanSettingData mSelectedSide;
	private OriginalPreview mSelectedPreview;
	private ScanSettingData mSelectedResolution;
	private ScanSettingData mSelectedOriginalSize;
	private ScanSettingData mSelectedPdfType;
	private ScanSettingData mSelectedOriginalOrientation;
	private OriginalReverseOrientation mSelectedOriginalReverseOrientation;

	/**
	 * Custom size kept as strings. The mDef copies are persisted; the plain ones follow the
	 * selection. Null means no custom size is set.
	 */
	private String mDefCustomSizeName;
	private String mDefCustomSizeXRange;
	private String mDefCustomSizeYRange;
	private String mCustomSizeName;
	private String mCustomSizeXRange;
	private String mCustomSizeYRange;
	/**
	 * Region key. "japan", "europe" and "north_america" are tested by name, and any other value
	 * selects the third table variant. It is set on the first init only, while the size table is
	 * still null, and becomes "japan" when the argument is null. setExportDefaultData also sets
	 * "japan" when it has to build the table itself.
	 */
	private String mPaperSizeType;
	/**
	 * Custom size ranges reported by the device, or null when unsupported. The horizontal and
	 * vertical ranges decide which attribute classes getCustomXValue and getCustomYValue build;
	 * the two ADF ranges feed checkAdfRange.
	 */
	private MaxMinSupported mSupportedCustomSizeHorizontal;
	private MaxMinSupported mSupportedCustomSizeVertical;
	private MaxMinSupported mSupportedCustomHorizontalAdfRange;
	private MaxMinSupported mSupportedCustomVerticalAdfRange;
	
	/**
	 * Taken from EmailSettingSupported. It keeps its previous value (false at first) when the
	 * service gives no e-mail support object.
	 */
	private boolean mAdminAddressAsSender;

	/**
	 * Compression choices copied from ConfigurationDataHolder in init and applied by
	 * getSelectedFileSettingValue and the color rules. They stay null when no holder is passed.
	 */
	String mCompressionMonochrome;
	String mCompressionGrayscaleFullcolor;
	String mCompressionMethodHighCompressionPdf;
	String mCompressionLevelHighCompressionPdf;
	
	/**
	 * Attributes changed since the last clearContinueRequestList, in order of change. Setters
	 * append without removing duplicates, so choosing a color twice adds two entries.
	 * getContinueRequestList hands out this list itself.
	 */
	private List<ScanRequestAttribute> mContinueRequestList = new ArrayList<ScanRequestAttribute>();

	/**
	 * Builds only the fixed catalogues and empty lists; no device data is read here. The supported
	 * lists stay empty and the selections null until init runs.
	 */
	public ScanSettingDataHolder(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Four colors. The second constructor argument is the text id that
		// searchScanSettingData(list, int) matches, which is how the enable rules find entries
		// such as auto color or full-color text/photo.
		mAllColorList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData(ScanColor.MONOCHROME_TEXT_LINEART.toString(),
					R.string.txid_scan_b_originalkind_black_and_white_text_line_art,
					R.raw.sim_icon_color_mono,
					ScanColor.MONOCHROME_TEXT_LINEART));
			add(new ScanSettingData(ScanColor.MONOCHROME_DRAWING.toString(),
					R.string.txid_scan_b_originalkind_black_and_white_drawing,
					R.raw.sim_icon_color_mono,
					ScanColor.MONOCHROME_DRAWING));
			add(new ScanSettingData(ScanColor.COLOR_TEXT_PHOTO.toString(),
					R.string.txid_scan_b_originalkind_full_color_text_photo,
					R.raw.sim_icon_color_fullcolor,
					ScanColor.COLOR_TEXT_PHOTO));
			add(new ScanSettingData(ScanColor.AUTO_COLOR.toString(),
					R.string.txid_scan_b_originalkind_auto_color_select,
					R.raw.sim_icon_color_free,
					ScanColor.AUTO_COLOR));
		}};
		// One FileSetting object per format, shared by its single-page and multi-page entries.
		// getSelectedFileSettingValue writes the multi-page flag and compression values onto that
		// shared object.
		FileSetting tiff = new FileSetting();
		tiff.setFileFormat(FileSetting.FileFormat.TIFF_JPEG);
		FileSetting pdf = new FileSetting();
		pdf.setFileFormat(FileSetting.FileFormat.PDF);
		// Entries come in pairs with the same resource string, so the format alone cannot tell
		// single-page from multi-page. serchLoadDataFile and setSupportedFileSettingList tell them
		// apart by the text id.
		mAllFileSettingList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData(FileSetting.FileFormat.TIFF_JPEG.toString(), R.string.txid_scan_b_file_stiff_jpg, R.string.txid_scan_f_top_a_tiff_jpg, tiff));
			add(new ScanSettingData(FileSetting.FileFormat.TIFF_JPEG.toString(), R.string.txid_scan_b_file_mtiff, R.string.txid_scan_f_top_a_tiff, tiff));
			add(new ScanSettingData(FileSetting.FileFormat.PDF.toString(), R.string.txid_scan_t_file_spdf, R.string.txid_scan_f_top_a_pdf_nomal, pdf));
			add(new ScanSettingData(FileSetting.FileFormat.PDF.toString(), R.string.txid_scan_t_file_mpdf, R.string.txid_scan_f_top_a_pdf_nomal, pdf));
		}};
		// Each side carries its OriginalSide constant, which getSupportedList and
		// getFactorySetting match by reference.
		mAllSideList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData(OriginalSide.ONE_SIDE.toString(), R.string.txid_scan_f_top_one_sided,
					R.string.txid_scan_f_original_menu_one_sided_1, R.string.txid_scan_b_originalside_one_sided,
					R.raw.sim_icon_orgmenu_fborgside_1,
					OriginalSide.ONE_SIDE));
			add(new ScanSettingData(OriginalSide.TOP_TO_TOP.toString(), R.string.txid_scan_f_top_top_to_top,
					R.string.txid_scan_f_original_menu_top_to_top_1, R.string.txid_scan_b_originalside_top_to_top,
					R.raw.sim_icon_orgmenu_fborgside_top,
					OriginalSide.TOP_TO_TOP));
			add(new ScanSettingData(OriginalSide.TOP_TO_BOTTOM.toString(), R.string.txid_scan_f_top_top_to_bottom,
					R.string.txid_scan_f_original_menu_top_to_bottom_1, R.string.txid_scan_b_originalside_top_to_bottom,
					R.raw.sim_icon_orgmenu_fborgside_bottom,
					OriginalSide.TOP_TO_BOTTOM));			
		}};
		// Preview has no ScanSettingData wrapper; the enum constants themselves are listed and
		// selected.
		mAllPreviewList = new ArrayList<OriginalPreview>(){{
			add(OriginalPreview.ON);
			add(OriginalPreview.OFF);
		}};
		// Six resolutions. init takes 200 dpi as the factory value, and the high-compression PDF
		// rules read the 100, 150 and 200 dpi entries from this list.
		mAllResolutionList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData(ScanResolution.DPI_100.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_100,
					ScanResolution.DPI_100));
			add(new ScanSettingData(ScanResolution.DPI_150.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_150,
					ScanResolution.DPI_150));
			add(new ScanSettingData(ScanResolution.DPI_200.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_200,
					ScanResolution.DPI_200));
			add(new ScanSettingData(ScanResolution.DPI_300.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_300,
					ScanResolution.DPI_300));
			add(new ScanSettingData(ScanResolution.DPI_400.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_400,
					ScanResolution.DPI_400));
			add(new ScanSettingData(ScanResolution.DPI_600.toString(),
					R.string.txid_scan_f_fileresomenu_dpi_600,
					ScanResolution.DPI_600));
		}};
		// PDF types carry no ScanRequestAttribute and are told apart by resource. Two entries
		// share "pdf_high_compress" under different labels, and setSupportedPdfType keeps exactly
		// one of them. In this full list, searchScanSettingData by resource returns the last match
		// (the JPEG 2000 label), while serchLoadData returns the first.
		mAllPdfTypeList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData("pdf_normal", R.string.txid_scan_f_top_a_pdf_nomal, R.string.txid_scan_f_top_a_pdf_nomal));
			add(new ScanSettingData("pdf_high_compress", R.string.txid_scan_f_top_a_pdf_high_compress, R.string.txid_scan_f_top_a_pdf_high_compress));
			add(new ScanSettingData("pdf_high_compress", R.string.txid_scan_f_top_a_pdf_jpg_2000, R.string.txid_scan_f_top_a_pdf_jpg_2000));
			add(new ScanSettingData("pdf_a", R.string.txid_scan_f_top_a_pdf_a, R.string.txid_scan_f_top_a_pdf_a));
		}};
		// Each sheet size appears twice, with a portrait and a landscape icon, under one shared
		// label.
		mAllPaperEmptySizeList = new ArrayList<ScanSettingData>(){{
			add(new ScanSettingData(MediaSizeName.ISO_A4.toString(), R.string.txid_cmn_d_papersize_A4, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_A4, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.NA_LETTER.toString(), R.string.txid_cmn_d_papersize_8D5x11, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_8D5x11, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.JIS_B4.toString(), R.string.txid_cmn_d_papersize_B4, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_B4, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.NA_LEGAL.toString(), R.string.txid_cmn_d_papersize_8D5x14, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_8D5x14, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.ISO_A3.toString(), R.string.txid_cmn_d_papersize_A3, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_A3, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.SIZE_11X17.toString(), R.string.txid_cmn_d_papersize_11x17, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), R.string.txid_cmn_d_papersize_11x17, R.raw.com_icon_paperorient_oriinalland));
			add(new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(), R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4, R.raw.com_icon_paperorient_orijinalport));
			add(new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4, R.raw.com_icon_paperorient_oriinalland));
			// Roll widths pass -1 in the position where the sheet entries pass an orientation
			// icon.
			add(new ScanSettingData(MediaSizeName.ROLL_A4_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_a4_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_A3_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_a3_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_A2_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_a2_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_A1_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_a1_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_A0_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_a0_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_B4_JIS_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_b4_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_B3_JIS_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_b3_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_B2_JIS_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_b2_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_B1_JIS_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_b1_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ENG_8HINCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_eng_8hinch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ARCH_9_INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_arch_9inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ENG_11INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_eng_11inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ARCH_12INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_arch_12inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_14INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_14inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_15INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_15inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ENG_17INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_eng_17inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ARCH_18INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_arch_18inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ENG_22INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_eng_22inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ARCH_24INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_arch_24inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_30INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_30inch_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_ENG_34INCH_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_eng_34inch_width, -1));
			add(new ScanSettingData(MediaSizeName.SIZE_440MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_440mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_490MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_490mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_620MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_620mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_625MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_625mm_width, -1));
			add(new ScanSettingData(MediaSizeName.SIZE_660MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_660mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_680MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_680mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_707MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_707mm_width, -1));
			add(new ScanSettingData(MediaSizeName.SIZE_800MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_800mm_width, -1));
			add(new ScanSettingData(MediaSizeName.SIZE_880MM_WIDTH.toString(), R.string.txid_scan_b_originalsize_regular_sz_880mm_width, -1));
			add(new ScanSettingData(MediaSizeName.ROLL_PAPER.toString(), R.string.txid_scan_b_originalsize_regular_sz_roll_paper, -1));
		}};
		// The factory choice between these two depends on A3 support; see
		// getOriginalOrientationFactoryDefault.
		mAllOriginalOrientationList = new ArrayList<ScanSettingData>() {{
			add(new ScanSettingData(
					OriginalOrientation.READABLE.toString(),
					R.string.txid_cmn_b_orgdir_readable,
					R.raw.sim_icon_orgmenu_fborgset_readable,
					OriginalOrientation.READABLE));
			add(new ScanSettingData(
					OriginalOrientation.UNREADABLE.toString(),
					R.string.txid_cmn_b_orgdir_unreadable,
					R.raw.sim_icon_orgmenu_fborgset_unreadable,
					OriginalOrientation.UNREADABLE));
		}};
		// Like preview, the enum constants are listed directly; OFF becomes the factory value when
		// the device supports it.
		mAllOriginalReverseOrientationList = new ArrayList<OriginalReverseOrientation>() {{
			add(OriginalReverseOrientation.ON);
			add(OriginalReverseOrientation.OFF);
		}};
		
		// The reverse-orientation supported list is not created here; it stays null until init
		// calls initSupportedList.
		mSupportedColorLabelList = new ArrayList<ScanSettingData>();
		mSupportedFileSettingLabelList = new ArrayList<ScanSettingData>();
		mSupportedSideLabelList = new ArrayList<ScanSettingData>();
		mSupportedPreviewLabelList = new ArrayList<OriginalPreview>();
		mSupportedResolutionLabelList = new ArrayList<ScanSettingData>();
		mSupportedOriginalSizeLabelList = new ArrayList<ScanSettingData>();
		mSupportedAutoSize = false;
		mSupportedPdfTypeLabelList = new ArrayList<ScanSettingData>();
		mIsPdfAOnly = false;
		mIsHighCompPdf = false;
		mSupportedOriginalOrientationList = new ArrayList<ScanSettingData>();
		mSupportedDestinationType = new ArrayList<String>();
	}
	
	/**
	 * Builds the size table for non-wide devices. All three region variants hold the same keys and
	 * differ only in order, which fixes the order users see. "japan" interleaves A and B sizes
	 * from large to small, "europe" lists the A sizes before the B sizes, and any other region
	 * lists the inch sizes first.
	 */
	private void initDestOriginalSize(){
		if ("japan".equals(mPaperSizeType)) {
			mAllOriginalSizeMap = new LinkedHashMap<String, ScanSettingData>() {{
				// AUTO comes first in every table, with -1 where the other entries give an
				// orientation icon.
				put(MediaSizeName.AUTO.toString(), new ScanSettingData(MediaSizeName.AUTO.toString(), R.string.txid_scan_b_originalsize_auto, -1));
				// The custom entries pass -1 as the text id, so searchScanSettingData(list, int)
				// cannot find them; they are reached by resource.
				put(MediaSizeName.CUSTOM_SIZE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_SIZE.toString(),
						-1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.CUSTOM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_LANDSCAPE.toString(),
						-1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A3.toString(), new ScanSettingData(MediaSizeName.ISO_A3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B4.toString(), new ScanSettingData(MediaSizeName.JIS_B4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A4.toString(), new ScanSettingData(MediaSizeName.ISO_A4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B5.toString(), new ScanSettingData(MediaSizeName.JIS_B5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A5.toString(), new ScanSettingData(MediaSizeName.ISO_A5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.C_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.C_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_11X17.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LEGAL.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.MEXICO_OFICIO.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_8HX13.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LETTER.toString(), new ScanSettingData(MediaSizeName.NA_LETTER.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.INVOICE.toString(), new ScanSettingData(MediaSizeName.INVOICE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.INVOICE_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.INVOICE_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_oriinalland));
			}};
		} else if ("europe".equals(mPaperSizeType)) {
			// Same keys as the "japan" table, with the A series grouped before the B series.
			mAllOriginalSizeMap = new LinkedHashMap<String, ScanSettingData>() {{
				put(MediaSizeName.AUTO.toString(), new ScanSettingData(MediaSizeName.AUTO.toString(), R.string.txid_scan_b_originalsize_auto, -1));
				put(MediaSizeName.CUSTOM_SIZE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_SIZE.toString(),
						-1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.CUSTOM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_LANDSCAPE.toString(),
						-1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A3.toString(), new ScanSettingData(MediaSizeName.ISO_A3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A4.toString(), new ScanSettingData(MediaSizeName.ISO_A4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A5.toString(), new ScanSettingData(MediaSizeName.ISO_A5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B4.toString(), new ScanSettingData(MediaSizeName.JIS_B4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B5.toString(), new ScanSettingData(MediaSizeName.JIS_B5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.C_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.C_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_11X17.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LEGAL.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.MEXICO_OFICIO.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_8HX13.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LETTER.toString(), new ScanSettingData(MediaSizeName.NA_LETTER.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.INVOICE.toString(), new ScanSettingData(MediaSizeName.INVOICE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.INVOICE_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.INVOICE_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_oriinalland));
			}};
		} else {
			// The fallback for "north_america" and any unrecognised region: inch sizes first, then
			// A and B sizes.
			mAllOriginalSizeMap = new LinkedHashMap<String, ScanSettingData>() {{
				put(MediaSizeName.AUTO.toString(), new ScanSettingData(MediaSizeName.AUTO.toString(), R.string.txid_scan_b_originalsize_auto, -1));
				put(MediaSizeName.CUSTOM_SIZE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_SIZE.toString(),
						-1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.CUSTOM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_LANDSCAPE.toString(),
						-1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.C_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.C_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_11X17.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LEGAL.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.MEXICO_OFICIO.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_8HX13.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LETTER.toString(), new ScanSettingData(MediaSizeName.NA_LETTER.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.INVOICE.toString(), new ScanSettingData(MediaSizeName.INVOICE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.INVOICE_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.INVOICE_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_5d5x8d5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A3.toString(), new ScanSettingData(MediaSizeName.ISO_A3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A4.toString(), new ScanSettingData(MediaSizeName.ISO_A4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A5.toString(), new ScanSettingData(MediaSizeName.ISO_A5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A5,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B4.toString(), new ScanSettingData(MediaSizeName.JIS_B4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B5.toString(), new ScanSettingData(MediaSizeName.JIS_B5.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B5_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B5_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B5,
						R.raw.com_icon_paperorient_oriinalland));
			}};
		}
	}
	
	/**
	 * Builds the size table for wide devices. Compared with initDestOriginalSize it adds A0 to A2
	 * portrait, B1 to B3 portrait, the large inch sizes and three metric sheet sizes. It leaves
	 * out A5, B5, SIZE_8HX13 and invoice. "japan" and "europe" get a metric-first order; any other
	 * region gets the inch sizes first. Both orders hold the same keys.
	 */
	private void initDestOriginalSizeWide() {
		if (!"japan".equals(mPaperSizeType)
				&& !"europe".equals(mPaperSizeType)) {
			// Inch-first order for regions other than "japan" and "europe".
			mAllOriginalSizeMap = new LinkedHashMap<String, ScanSettingData>() {{
				put(MediaSizeName.AUTO.toString(), new ScanSettingData(MediaSizeName.AUTO.toString(), R.string.txid_scan_b_originalsize_auto, -1));
				put(MediaSizeName.CUSTOM_SIZE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_SIZE.toString(),
						-1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.CUSTOM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_LANDSCAPE.toString(),
						-1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_36X48.toString(), new ScanSettingData(MediaSizeName.SIZE_36X48.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_36x48,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_36x48,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.E.toString(), new ScanSettingData(MediaSizeName.E.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_e,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.E_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.E_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_e,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_30X42.toString(), new ScanSettingData(MediaSizeName.SIZE_30X42.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_30x42,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_30x42,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_24X36.toString(), new ScanSettingData(MediaSizeName.SIZE_24X36.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_24x36,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_24x36,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.D.toString(), new ScanSettingData(MediaSizeName.D.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_d,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.D_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.D_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_d,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_18X24.toString(), new ScanSettingData(MediaSizeName.SIZE_18X24.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_18x24,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_18x24,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.C.toString(), new ScanSettingData(MediaSizeName.C.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.C_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.C_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_12X18.toString(), new ScanSettingData(MediaSizeName.SIZE_12X18.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_12x18,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_12x18,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_11X17.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_9X12_ENVELOPE.toString(), new ScanSettingData(MediaSizeName.NA_9X12_ENVELOPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_9x12,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_9x12,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LEGAL.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.MEXICO_OFICIO.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LETTER.toString(), new ScanSettingData(MediaSizeName.NA_LETTER.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A0.toString(), new ScanSettingData(MediaSizeName.ISO_A0.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A0,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A0_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A0_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A0,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A1.toString(), new ScanSettingData(MediaSizeName.ISO_A1.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A1_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A1_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A2.toString(), new ScanSettingData(MediaSizeName.ISO_A2.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A3.toString(), new ScanSettingData(MediaSizeName.ISO_A3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A4.toString(), new ScanSettingData(MediaSizeName.ISO_A4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B1.toString(), new ScanSettingData(MediaSizeName.JIS_B1.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B1_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B1_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B2.toString(), new ScanSettingData(MediaSizeName.JIS_B2.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B2,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B3.toString(), new ScanSettingData(MediaSizeName.JIS_B3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B4.toString(), new ScanSettingData(MediaSizeName.JIS_B4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_880X1189MM.toString(), new ScanSettingData(MediaSizeName.SIZE_880X1189MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_880x1189,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_765X1085MM.toString(), new ScanSettingData(MediaSizeName.SIZE_765X1085MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_765x1085,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_625X880MM.toString(), new ScanSettingData(MediaSizeName.SIZE_625X880MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_625x880,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_625x880,
						R.raw.com_icon_paperorient_oriinalland));
			}};
		} else {
			// Metric-first order shared by "japan" and "europe".
			mAllOriginalSizeMap = new LinkedHashMap<String, ScanSettingData>() {{
				put(MediaSizeName.AUTO.toString(), new ScanSettingData(MediaSizeName.AUTO.toString(), R.string.txid_scan_b_originalsize_auto, -1));
				put(MediaSizeName.CUSTOM_SIZE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_SIZE.toString(),
						-1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.CUSTOM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.CUSTOM_LANDSCAPE.toString(),
						-1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A0.toString(), new ScanSettingData(MediaSizeName.ISO_A0.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A0,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A0_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A0_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A0,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A1.toString(), new ScanSettingData(MediaSizeName.ISO_A1.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A1_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A1_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A2.toString(), new ScanSettingData(MediaSizeName.ISO_A2.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A3.toString(), new ScanSettingData(MediaSizeName.ISO_A3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.ISO_A4.toString(), new ScanSettingData(MediaSizeName.ISO_A4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.ISO_A4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_A4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B1.toString(), new ScanSettingData(MediaSizeName.JIS_B1.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B1,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B1_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B1_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B1,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B2.toString(), new ScanSettingData(MediaSizeName.JIS_B2.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B2,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B2_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B2_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B2,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B3.toString(), new ScanSettingData(MediaSizeName.JIS_B3.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B3_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B3,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.JIS_B4.toString(), new ScanSettingData(MediaSizeName.JIS_B4.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.JIS_B4_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_B4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_880X1189MM.toString(), new ScanSettingData(MediaSizeName.SIZE_880X1189MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_880x1189,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_765X1085MM.toString(), new ScanSettingData(MediaSizeName.SIZE_765X1085MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_765x1085,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_625X880MM.toString(), new ScanSettingData(MediaSizeName.SIZE_625X880MM.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_625x880,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_625x880,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_36X48.toString(), new ScanSettingData(MediaSizeName.SIZE_36X48.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_36x48,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_36x48,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.E.toString(), new ScanSettingData(MediaSizeName.E.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_e,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.E_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.E_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_e,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_30X42.toString(), new ScanSettingData(MediaSizeName.SIZE_30X42.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_30x42,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_30x42,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_24X36.toString(), new ScanSettingData(MediaSizeName.SIZE_24X36.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_24x36,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_24x36,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.D.toString(), new ScanSettingData(MediaSizeName.D.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_d,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.D_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.D_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_d,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_18X24.toString(), new ScanSettingData(MediaSizeName.SIZE_18X24.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_18x24,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_18x24,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.C.toString(), new ScanSettingData(MediaSizeName.C.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.C_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.C_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_c,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_12X18.toString(), new ScanSettingData(MediaSizeName.SIZE_12X18.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_12x18,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_12x18,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.SIZE_11X17.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_11x17,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_9X12_ENVELOPE.toString(), new ScanSettingData(MediaSizeName.NA_9X12_ENVELOPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_9x12,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_9x12,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LEGAL.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x14,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.MEXICO_OFICIO.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x13d4,
						R.raw.com_icon_paperorient_oriinalland));
				put(MediaSizeName.NA_LETTER.toString(), new ScanSettingData(MediaSizeName.NA_LETTER.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_orijinalport));
				put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(), new ScanSettingData(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
						R.string.txid_scan_b_originalsize_regular_sz_8d5x11,
						R.raw.com_icon_paperorient_oriinalland));
			}};
		}
	}
	
	/**
	 * Replaces every supported list with a new empty list and clears the auto-size and PDF flags,
	 * so a repeated init starts from nothing. Lists handed out earlier by the getters keep their
	 * old contents.
	 */
	private void initSupportedList() {
		mSupportedColorLabelList = new ArrayList<ScanSettingData>();
		mSupportedFileSettingLabelList = new ArrayList<ScanSettingData>();
		mSupportedSideLabelList = new ArrayList<ScanSettingData>();
		mSupportedPreviewLabelList = new ArrayList<OriginalPreview>();
		mSupportedResolutionLabelList = new ArrayList<ScanSettingData>();
		mSupportedOriginalSizeLabelList = new ArrayList<ScanSettingData>();
		mSupportedAutoSize = false;
		mSupportedPdfTypeLabelList = new ArrayList<ScanSettingData>();
		mIsPdfAOnly = false;
		mIsHighCompPdf = false;
		mSupportedOriginalOrientationList = new ArrayList<ScanSettingData>();
		// This is the only place the reverse-orientation list is created.
		mSupportedOriginalReverseOrientationList = new ArrayList<OriginalReverseOrientation>();
		mSupportedDestinationType = new ArrayList<String>();
	}
	
	/**
	 * Runs the whole capability probe. Order matters: colors and sizes come first because the
	 * size-table choice, the PDF type filter (through isWideMachine and isSupportSizeA2) and the
	 * factory orientation all read them, and the tiers are seeded only at the end. A null
	 * scanService leaves the supported lists empty; a null holder skips the compression strings
	 * and the Configuration used to validate custom sizes.
	 */
	public void init(ScanService scanService, String paperSizeType, ConfigurationDataHolder confDataHlder) {
		Log.i(TAG, "[BOOTLOG] ### Seq-20 ###");
		// Without a holder the compression strings keep their previous values, null on the first
		// init.
		if (confDataHlder != null) {
			this.mCompressionMonochrome = confDataHlder.getCompressionMonochrome();
			this.mCompressionGrayscaleFullcolor = confDataHlder.getCompressionGrayscaleFullcolor();
			this.mCompressionMethodHighCompressionPdf = confDataHlder.getCompressionMethodHighCompressionPdf();
			this.mCompressionLevelHighCompressionPdf = confDataHlder.getCompressionLevelHighCompressionPdf();
		}
		// Must come before any setSupported* call, because those append to the lists instead of
		// replacing them.
		initSupportedList();
		
		List<ScanRequestAttribute> colorList = null;
		if (scanService != null) {
			// getSupportedAttributeValues returns a differently typed object for each attribute
			// class, hence a cast at every call site.
			colorList = (List<ScanRequestAttribute>)scanService.getSupportedAttributeValues(ScanColor.class);
		}
		mSupportedColorLabelList = getSupportedList(colorList, mAllColorList);
		// The factory color is black-and-white text/line art, or null when the device lacks it.
		mFctScanColor = getFactorySetting(ScanColor.MONOCHROME_TEXT_LINEART, mSupportedColorLabelList);
		
		// The region is adopted only while the size table is still null, so later init calls keep
		// the first region even if another paperSizeType is passed.
		if (null == mAllOriginalSizeMap) {
			if (null == paperSizeType) {
				mPaperSizeType = "japan";
			} else {
				mPaperSizeType = paperSizeType;
			}
		}
		List<OriginalSize> originalSizeList = null;
		if (scanService != null) {
			originalSizeList = (List<OriginalSize>)scanService.getSupportedAttributeValues(OriginalSize.class);
		}		
		// A supported black-and-white drawing mode plus an A1 size in the raw device list marks a
		// wide-format device. isWideMachine applies the same test to the filtered lists later.
		ScanSettingData drawing = searchScanSettingData(mSupportedColorLabelList,
				R.string.txid_scan_b_originalkind_black_and_white_drawing);
		// The table must exist before setSupportedOriginalSizeList walks it, and both the region
		// and the wide test decide which one is built.
		if (drawing != null
				&& (originalSizeList.contains(MediaSizeName.ISO_A1.getValue())
				|| originalSizeList.contains(MediaSizeName.ISO_A1_LANDSCAPE.getValue()))) {
			initDestOriginalSizeWide();
		} else {
			initDestOriginalSize();
		}
		// Fills the size list and picks the factory size. It must run before setSupportedPdfType
		// and the orientation default, both of which read the filtered sizes.
		setSupportedOriginalSizeList(originalSizeList);

		FileSettingSupported fileSettingSupported = null;
		if (scanService != null) {
			fileSettingSupported = (FileSettingSupported)scanService.getSupportedAttributeValues(FileSetting.class);
		}
		// Without FileSetting support the file list stays empty, and mFctFileSetting and
		// mFctMultiPageFormat keep their previous values.
		if (fileSettingSupported != null) {
			List<FileSetting.FileFormat> fileFormatList = fileSettingSupported.getFileFormatList();
			setSupportedFileSettingList(fileFormatList);
		}
		
		List<ScanRequestAttribute> originalSideList = null;
		if (scanService != null) {
			originalSideList = (List<ScanRequestAttribute>)scanService.getSupportedAttributeValues(OriginalSide.class);
		}
		mSupportedSideLabelList = getSupportedList(originalSideList, mAllSideList);
		// The factory side is one-sided when the device supports it, null otherwise.
		mFctSide = getFactorySetting(OriginalSide.ONE_SIDE, mSupportedSideLabelList);

		List<OriginalPreview> originalPreviewList = null;
		if (scanService != null) {
			originalPreviewList = (List<OriginalPreview>)scanService.getSupportedAttributeValues(OriginalPreview.class);
		}
		// Fills the preview list; OFF becomes the factory preview if supported.
		setSupportedPreviewList(originalPreviewList);

		List<ScanRequestAttribute> scanResolutionList = null;
		if (scanService != null) {
			scanResolutionList = (List<ScanRequestAttribute>)scanService.getSupportedAttributeValues(ScanResolution.class);
		}
		mSupportedResolutionLabelList = getSupportedList(scanResolutionList, mAllResolutionList);
		// The factory resolution is 200 dpi, or null if the device lacks it.
		mFctResolution = getFactorySetting(ScanResolution.DPI_200, mSupportedResolutionLabelList);
		
		PdfSettingSupported pdfSettingSupported = null;
		if (scanService != null) {
			pdfSettingSupported = (PdfSettingSupported)scanService.getSupportedAttributeValues(PdfSetting.class);
		}
		// The PDF filter reads the size and color lists through isWideMachine and isSupportSizeA2,
		// which pick the high-compression label variant.
		setSupportedPdfType(pdfSettingSupported);

		EmailSettingSupported emailSettingList = null;
		if (scanService != null) {
			emailSettingList = (EmailSettingSupported)scanService.getSupportedAttributeValues(EmailSetting.class);
		}
		// The sender flag is overwritten only when the service returns an e-mail support object.
		if (emailSettingList != null) {
			mAdminAddressAsSender = emailSettingList.isAdminAddresAsSender();
		}
		
		List<ScanRequestAttribute> originalOrientationList = null;
		if (scanService != null) {
			originalOrientationList = (List<ScanRequestAttribute>)scanService.getSupportedAttributeValues(OriginalOrientation.class);
		}
		mSupportedOriginalOrientationList = getSupportedList(originalOrientationList, mAllOriginalOrientationList);
		// The orientation default reads the size list: A3 support means readable, otherwise
		// unreadable, then looked up among the supported orientations.
		mFctOriginalOrientation = getFactorySetting(getOriginalOrientationFactoryDefault(), mSupportedOriginalOrientationList);
		
		List<OriginalReverseOrientation> originalReverseOrientationList = null;
		if (scanService != null) {
			originalReverseOrientationList = (List<OriginalReverseOrientation>)scanService.getSupportedAttributeValues(OriginalReverseOrientation.class);
		}
		// OFF becomes the factory reverse orientation when supported.
		setSupportedOriginalReverseOrientationList(originalReverseOrientationList);

		// Each range is reset to null before the query, so a service that reports none leaves null
		// rather than an earlier device's range.
		mSupportedCustomSizeHorizontal = null;
		if (scanService != null) {
			mSupportedCustomSizeHorizontal = (MaxMinSupported)scanService.getSupportedAttributeValues(OriginalSizeCustomHorizontal.class);
		}
		mSupportedCustomSizeVertical = null;
		if (scanService != null) {
			mSupportedCustomSizeVertical = (MaxMinSupported)scanService.getSupportedAttributeValues(OriginalSizeCustomVertical.class);
		}
		mSupportedCustomHorizontalAdfRange = null;
		if (scanService != null) {
			mSupportedCustomHorizontalAdfRange = (MaxMinSupported)scanService.getSupportedAttributeValues(OriginalSizeCustomHorizontalAdfRange.class);
		}
		mSupportedCustomVerticalAdfRange = null;
		if (scanService != null) {
			mSupportedCustomVerticalAdfRange = (MaxMinSupported)scanService.getSupportedAttributeValues(OriginalSizeCustomVerticalAdfRange.class);
		}
		
		DestinationSettingSupported destinationSupported = null;
		if (scanService != null) {
			destinationSupported = (DestinationSettingSupported)scanService.getSupportedAttributeValues(DestinationSetting.class);
		}
		// Destination types are appended in the service's order to the list that initSupportedList
		// freshly created.
		if (destinationSupported != null) {
			for (String type : destinationSupported.getSupportedDestinationTypes()) {
				mSupportedDestinationType.add(type);
			}
			mMaxBroadcastNumber = destinationSupported.getMaxBroadcastNumbers();
		}
		
		// Seeds the defaults from the factory values, copies them into the selection with
		// setDefSetting, and only then overlays stored preferences onto the defaults. The
		// selection after init is therefore built from the factory values; preferences loaded here
		// reach the selection on the next setDefSetting call.
		synchronized (lockPref) {
			mDefScanColor = mFctScanColor;
			mDefFileSetting = mFctFileSetting;
			mDefMultiPageFormat = mFctMultiPageFormat;
			mDefSide = mFctSide;
			mDefPreview = mFctPreview;
			mDefResolution = mFctResolution;
			mDefOriginalSize = mFctOriginalSize;
			mDefPdfType = mFctPdfType;
			mDefOriginalOrientation = mFctOriginalOrientation;
			mDefOriginalReverseOrientation = mFctOriginalReverseOrientation;
			setDefSetting();
			Configuration configuration = null;
			if (confDataHlder != null) {
				configuration = confDataHlder.getScanConfig();
			}
			// A null Configuration leaves any stored custom size unmatched, so loadPreference
			// clears it.
			loadPreference(configuration);
		}
		Log.i(TAG, "[BOOTLOG] ### Seq-24 ###");
	}
	
	/**
	 * Copies the default tier into the selection without the setters' membership checks or
	 * request-list entries. It then re-runs the enable rules for color, PDF type and resolution,
	 * in that order. These rules may move the selection, for instance away from multi-page TIFF,
	 * and may add request-list entries through the setters they call.
	 */
	public void setDefSetting() {
		mSelectedColor = mDefScanColor;
		mSelectedFileSetting = mDefFileSetting;
		mSelectedMultiPageFormat = mDefMultiPageFormat;
		mSelectedSide = mDefSide;
		mSelectedPreview = mDefPreview;
		mSelectedResolution = mDefResolution;
		mSelectedOriginalSize = mDefOriginalSize;
		mSelectedPdfType = mDefPdfType;
		mSelectedOriginalOrientation = mDefOriginalOrientation;
		mSelectedOriginalReverseOrientation = mDefOriginalReverseOrientation;
		// The custom size follows the default tier too, so a default without a custom size clears
		// the selection's.
		mCustomSizeName = mDefCustomSizeName;
		mCustomSizeXRange = mDefCustomSizeXRange;
		mCustomSizeYRange = mDefCustomSizeYRange;
		changeColorEnable(getSelectedColor());
		changePdfTypeEnable(getSelectedPdfType());
		changeResolutionEnable(getSelectedResolution());
	}
	
	/**
	 * Makes the current selection the new default and persists it; this is the reverse direction
	 * of setDefSetting.
	 */
	public void setInitValue() {
		synchronized (lockPref) {
			mDefScanColor = mSelectedColor;
			mDefFileSetting = mSelectedFileSetting;
			mDefMultiPageFormat = mSelectedMultiPageFormat;
			mDefSide = mSelectedSide;
			mDefPreview = mSelectedPreview;
			mDefResolution = mSelectedResolution;
			mDefOriginalSize = mSelectedOriginalSize;
			mDefPdfType = mSelectedPdfType;
			mDefOriginalOrientation = mSelectedOriginalOrientation;
			mDefOriginalReverseOrientation = mSelectedOriginalReverseOrientation;
			mDefCustomSizeName = mCustomSizeName;
			mDefCustomSizeXRange = mCustomSizeXRange;
			mDefCustomSizeYRange = mCustomSizeYRange;
			setPreference();
		}
	}
	
	/**
	 * Restores factory defaults, drops any saved custom size, applies them to the selection and
	 * persists them, all inside the lock.
	 */
	public void setFactorySetting() {
		synchronized (lockPref) {

			mDefScanColor = mFctScanColor;
			mDefFileSetting = mFctFileSetting;
			mDefMultiPageFormat = mFctMultiPageFormat;
			mDefSide = mFctSide;
			mDefPreview = mFctPreview;
			mDefResolution = mFctResolution;
			mDefOriginalSize = mFctOriginalSize;
			mDefPdfType = mFctPdfType;
			mDefOriginalOrientation = mFctOriginalOrientation;
			mDefOriginalReverseOrientation = mFctOriginalReverseOrientation;
			// Factory values have no custom size, so the saved one is dropped.
			mDefCustomSizeName = null;
			mDefCustomSizeXRange = null;
			mDefCustomSizeYRange = null;


			// Applies the restored defaults to the selection before setPreference saves them.
			setDefSetting();
			setPreference();
		}
		
	}
	
	/**
	 * Overlays SharedPreferences onto the mDef fields. Each stored string is looked up in the
	 * matching supported list. A missing key, or a value the device no longer supports, leaves
	 * that default unchanged. It must run after init has filled the supported lists, since it
	 * searches them.
	 */
	public void loadPreference(Configuration config) {
		String color = mPref.getString(KEY_COLOR, null);
		String fileformat = mPref.getString(KEY_FILEFORMAT, null);
		// Without a stored flag the factory multi-page value is used; init sets it to true
		// whenever FileSetting support was reported.
		boolean multipageformat = mPref.getBoolean(KEY_MULTIPAGEFORMAT, mFctMultiPageFormat);
		String side = mPref.getString(KEY_SIDE, null);
		// Preview is stored as a boolean and, unlike the other settings, always replaces the
		// default: an absent key means OFF.
		boolean preview = mPref.getBoolean(KEY_PREVIEW, false);
		String resolution = mPref.getString(KEY_RESOLUTION, null);
		String size = mPref.getString(KEY_SIZE, null);
		String pdftype = mPref.getString(KEY_PDFTYPE, null);
		String orientation = mPref.getString(KEY_ORIENTATION, null);
		String reverse = mPref.getString(KEY_REVERSE_ORIENTATION, null);
		ScanSettingData work = null;
		// A stored color the device no longer supports keeps the earlier default.
		if (color != null) {
			work = sarchSupportedData(color, mSupportedColorLabelList);
			if (work != null) {
				mDefScanColor = work; 
			}
		}
		mDefMultiPageFormat = multipageformat;
		if (fileformat != null) {
			// The multi-page flag is applied first because single-page and multi-page entries
			// share one stored format string. For example, the PDF resource with true picks the
			// multi-page PDF entry.
			work = serchLoadDataFile(fileformat, mDefMultiPageFormat, mSupportedFileSettingLabelList);
			if (work != null) {
				mDefFileSetting = work;
			}			
		}
		if (side != null) {
			work = sarchSupportedData(side, mSupportedSideLabelList);
			if (work != null) {
				mDefSide = work; 
			}
		}
		if (preview == true) {
			mDefPreview = OriginalPreview.ON;
		} else {
			mDefPreview = OriginalPreview.OFF;
		}
		if (resolution != null) {
			work = sarchSupportedData(resolution, mSupportedResolutionLabelList);
			if (work != null) {
				mDefResolution = work; 
			}
		}
		if (size != null) {
			work = sarchSupportedData(size, mSupportedOriginalSizeLabelList);
			if (work != null) {
				mDefOriginalSize = work; 
			}
		}
		if (pdftype != null) {
			work = sarchSupportedData(pdftype, mSupportedPdfTypeLabelList);
			if (work != null) {
				mDefPdfType = work; 
			}
		}
		if (orientation != null) {
			work = sarchSupportedData(orientation, mSupportedOriginalOrientationList);
			if (work != null) {
				mDefOriginalOrientation = work; 
			}
		}
		// Reverse orientation is stored as the string form of its value and matched the same way.
		if (reverse != null) {
			OriginalReverseOrientation tmp = searchLoadData(reverse, mSupportedOriginalReverseOrientationList);
			if (tmp != null) {
				mDefOriginalReverseOrientation = tmp;
			}
		}
		String tmpName = mPref.getString(KEY_CUSTOM_SIZE_NAME, null);
		String tmpXRange = mPref.getString(KEY_CUSTOM_SIZE_XRANGE, null);
		String tmpYRange = mPref.getString(KEY_CUSTOM_SIZE_YRANGE, null);
		boolean setCustom = false;
		// A stored custom size counts only if name, X and Y all equal one of the registered scan
		// sizes numbered 1 to 5 in the Configuration. With no Configuration it never counts.
		if (tmpName != null && tmpXRange != null && tmpYRange != null && config != null) {
			for(int i = 1; i < 6; i++) {
				if(tmpName.equals(config.getRegisterdScanSizeName(i))
						&& tmpXRange.equals(config.getRegisterdScanSizeX(i))
						&& tmpYRange.equals(config.getRegisterdScanSizeY(i))) {
					setCustom = true;
					break;
				}
			}
		}
		if(setCustom) {
			mDefCustomSizeName = tmpName;
			mDefCustomSizeXRange = tmpXRange;
			mDefCustomSizeYRange = tmpYRange;
		} else {
			String originalSize = null;
			if (mDefOriginalSize != null) {
				originalSize = mDefOriginalSize.getResource();
			}
			// When the custom size is rejected, a default size of CUSTOM_SIZE or CUSTOM_LANDSCAPE
			// would refer to no size at all, so the factory size replaces it.
			if(MediaSizeName.CUSTOM_LANDSCAPE.toString().equals(originalSize)
					|| MediaSizeName.CUSTOM_SIZE.toString().equals(originalSize)) {
				mDefOriginalSize = mFctOriginalSize;
			}
			mDefCustomSizeName = null;
			mDefCustomSizeXRange = null;
			mDefCustomSizeYRange = null;
		}
	}

	/**
	 * Returns the entry whose resource equals the given string, or null. If several entries match,
	 * the last one wins. The string must not be null, since equals is called on it.
	 */
	private ScanSettingData sarchSupportedData(String resource, List<ScanSettingData> supportedList) {
		ScanSettingData rtn = null;
		for (ScanSettingData data : supportedList) {
			if (resource.equals(data.getResource())) {
				rtn = data;
			}
		}
		return rtn;
	}	
	
	/**
	 * Writes the mDef tier. Null object fields are skipped and leave any older stored value in
	 * place, while the three custom-size keys are always written; Android treats putString with
	 * null as removing the key. commit writes synchronously.
	 */
	public void setPreference() {
		SharedPreferences.Editor editor = mPref.edit();
			
		if (mDefScanColor != null) {
			editor.putString(KEY_COLOR, mDefScanColor.getResource());
		}
		if (mDefFileSetting != null) {
			editor.putString(KEY_FILEFORMAT, mDefFileSetting.getResource());			
		}
		editor.putBoolean(KEY_MULTIPAGEFORMAT, mDefMultiPageFormat);
		if (mDefSide != null) {
			editor.putString(KEY_SIDE, mDefSide.getResource());
		}
		if (mDefPreview != null) {
			// Preview's value is a Boolean and is stored as one, matching the getBoolean in
			// loadPreference.
			editor.putBoolean(KEY_PREVIEW, (Boolean) mDefPreview.getValue());
		}
		if (mDefResolution != null) {
			editor.putString(KEY_RESOLUTION, mDefResolution.getResource());
		}
		if (mDefOriginalSize != null) {
			editor.putString(KEY_SIZE, mDefOriginalSize.getResource());
		}
		if (mDefPdfType != null) {
			editor.putString(KEY_PDFTYPE, mDefPdfType.getResource());
		}
		if (mDefOriginalOrientation != null) {
			editor.putString(KEY_ORIENTATION, mDefOriginalOrientation.getResource());
		}
		if (null != mDefOriginalReverseOrientation) {
			// Stored as getValue().toString(), the form that searchLoadData compares against.
			editor.putString(KEY_REVERSE_ORIENTATION, mDefOriginalReverseOrientation.getValue().toString());
		}
		editor.putString(KEY_CUSTOM_SIZE_NAME,mDefCustomSizeName);
		editor.putString(KEY_CUSTOM_SIZE_XRANGE, mDefCustomSizeXRange);
		editor.putString(KEY_CUSTOM_SIZE_YRANGE, mDefCustomSizeYRange);
		editor.commit();
	}
	
	/**
	 * Returns READABLE as soon as A3 or A3 landscape is among the supported sizes, otherwise
	 * UNREADABLE. An empty size list gives UNREADABLE.
	 */
	private OriginalOrientation getOriginalOrientationFactoryDefault() {
		OriginalOrientation orientation;
		for (ScanSettingData data : mSupportedOriginalSizeLabelList) {
			String sizeName = data.getResource();
			if (MediaSizeName.ISO_A3.toString().equals(sizeName)
					|| MediaSizeName.ISO_A3_LANDSCAPE.toString().equals(sizeName)) {
				orientation = OriginalOrientation.READABLE;
				return orientation;
			}
		}
		orientation = OriginalOrientation.UNREADABLE;
		return orientation;
	}
	
	/**
	 * Finds the entry whose attribute is the very same object as attr (a reference comparison that
	 * works for the shared attribute constants), keeping the last match. Returns null when the
	 * device lacks it.
	 */
	private ScanSettingData getFactorySetting(ScanRequestAttribute attr, List<ScanSettingData> supportedList) {
		ScanSettingData rtn = null;
		for (ScanSettingData data : supportedList) {
			if (attr == data.getScanRequestAttribute()) {
				rtn = data;
			}
		}
		return rtn;
	}
		
	/**
	 * Keeps the catalogue entries whose attribute the device reports, preserving catalogue order.
	 * A null device list gives an empty list, not null.
	 */
	private List<ScanSettingData> getSupportedList(List<ScanRequestAttribute> attrList, List<ScanSettingData> allList) {
		List<ScanSettingData> rtn = new ArrayList<ScanSettingData>();
		if (attrList != null) {
			for (ScanSettingData data : allList) {
				ScanRequestAttribute attr = data.getScanRequestAttribute();
				if (attrList.contains(attr)) {
					rtn.add(data);
				}
			}
		}
		return rtn; 
	}
	
	/**
	 * Keeps both entries of each supported format. When PDF is supported, the multi-page PDF entry
	 * becomes the factory file setting. The factory multi-page flag is set to true even when the
	 * format list is null.
	 */
	private void setSupportedFileSettingList(List<FileSetting.FileFormat> fileFormatList){
		if (fileFormatList != null) {
			for (ScanSettingData data : mAllFileSettingList) {
				FileSetting fileSetting = (FileSetting) data.getScanRequestAttribute();
				if (fileFormatList.contains(fileSetting.getFileFormat())) {
					mSupportedFileSettingLabelList.add(data);
					if (data.getFeedbackTextResId() == R.string.txid_scan_t_file_mpdf) {
						mFctFileSetting = data;
					}
				}
			}
		}
		mFctMultiPageFormat = true;
	}	
	
	/**
	 * Adds the supported preview constants in catalogue order (ON, then OFF) and makes OFF the
	 * factory value when present. Otherwise mFctPreview keeps whatever it held.
	 */
	private void setSupportedPreviewList(List<OriginalPreview> previewList){
		if (previewList != null) {
			for (OriginalPreview data : mAllPreviewList) { 
				if (previewList.contains(data)) {
					mSupportedPreviewLabelList.add(data);
					if (data == OriginalPreview.OFF) {
						mFctPreview = data;
					}
				}
			}
		}
	}

	/**
	 * Derives the PDF/A-only and high-compression flags from the device, picks the factory PDF
	 * type, and fills the supported PDF list.
	 */
	private void setSupportedPdfType(PdfSettingSupported pdfSettingSupported){
		List<Boolean> pdfASupportedList = null;
		boolean isHcmp = false;

		// PDF/A Setting
		if (null != pdfSettingSupported) { pdfASupportedList = pdfSettingSupported.getSupportedPdfA();}
        // PDF/A is the only mode when the reported list is non-empty and holds no false. [true]
        // qualifies; [true, false], an empty list and null do not.
        if (null != pdfASupportedList && 0 != pdfASupportedList.size() && !pdfASupportedList.contains(false)) { mIsPdfAOnly = true;}

        // The factory type is taken from the full catalogue by resource.
        if (mIsPdfAOnly) {
            mFctPdfType = searchScanSettingData(mAllPdfTypeList, "pdf_a");
        } else {
            mFctPdfType = searchScanSettingData(mAllPdfTypeList, "pdf_normal");
        }
        
        // Hi-Compression PDF Setting
        List<Boolean> highCompPdfSupportedList = null;
        if (null != pdfSettingSupported) { highCompPdfSupportedList = pdfSettingSupported.getSupportedHighCompressionPdf();}
        // Any non-empty high-compression report turns the flag on.
        if (null != highCompPdfSupportedList && 0 != highCompPdfSupportedList.size()) { mIsHighCompPdf = true;}
        // Wide or A2-capable devices get the high-compression entry labelled JPEG 2000; others get
        // the plain high-compression label. This reads mSupportedOriginalSizeLabelList and
        // mSupportedColorLabelList, so both must be filled first.
        if (isWideMachine() || isSupportSizeA2()) {
        	isHcmp = true;
        }
		// Exactly one of the two pdf_high_compress entries is skipped, so the supported list
		// always ends with three entries: pdf_normal, one pdf_high_compress and pdf_a. This holds
		// whatever the PDF/A and high-compression flags say; those flags act later through
		// setIsEnable instead.
		for (ScanSettingData data : mAllPdfTypeList) {
			if ((data.getFeedbackTextResId() == R.string.txid_scan_f_top_a_pdf_high_compress)
					&& isHcmp) {
				continue;
			} else if (data.getFeedbackTextResId() == R.string.txid_scan_f_top_a_pdf_jpg_2000
					&& !isHcmp) {
				continue;
			}
			mSupportedPdfTypeLabelList.add(data);
		}
	}
	
	/**
	 * Walks the size table in its order and keeps each entry whose OriginalSize value the device
	 * reports. AUTO, when supported, becomes the factory size and sets mSupportedAutoSize.
	 */
	private void setSupportedOriginalSizeList(List<OriginalSize> originalSizeList){
		mFctOriginalSize = null;
		if (originalSizeList != null) {
			for (Map.Entry<String, ScanSettingData> entry : mAllOriginalSizeMap.entrySet()) {
				OriginalSize size = new OriginalSize(entry.getKey());
				if (originalSizeList.contains(size.getValue())) {
					mSupportedOriginalSizeLabelList.add(entry.getValue());
					if (entry.getKey().equals(MediaSizeName.AUTO.toString())) {
						mFctOriginalSize = entry.getValue();
						mSupportedAutoSize = true;
					}
				}
			}
		}
		// Without AUTO, the factory size is A4 landscape for any region other than "north_america"
		// and Letter landscape for "north_america". If that size is unsupported too, the factory
		// size stays null.
		if (mFctOriginalSize == null) {
			for (ScanSettingData data : mSupportedOriginalSizeLabelList) {
				if (data.getResource().equals(MediaSizeName.ISO_A4_LANDSCAPE.toString())) {
					if (!"north_america".equals(mPaperSizeType)) {
						mFctOriginalSize = data;
					}
				} else if (data.getResource().equals(MediaSizeName.NA_LETTER_LANDSCAPE.toString())) {
					if ("north_america".equals(mPaperSizeType)) {
						mFctOriginalSize = data;
					}
				}
			}
		}
	}
	
	/**
	 * Adds the supported constants in catalogue order; OFF becomes the factory value when present.
	 */
	private void setSupportedOriginalReverseOrientationList(List<OriginalReverseOrientation> reverseList){
		if (reverseList != null) {
			for (OriginalReverseOrientation data : mAllOriginalReverseOrientationList) { 
				if (reverseList.contains(data)) {
					mSupportedOriginalReverseOrientationList.add(data);
					if (data == OriginalReverseOrientation.OFF) {
						mFctOriginalReverseOrientation = data;
					}
				}
			}
		}
	}

    /**
     * Applies color-dependent rules. With auto color or color/grayscale, multi-page TIFF is
     * disabled whenever gray/full-color compression is not NONE, and a selected multi-page TIFF is
     * moved to another format. Auto color and every other remaining color disable high-compression
     * PDF and fall back to normal PDF if it was selected. Color/grayscale leave that decision to
     * changePdfSettingEnable. Those remaining colors also re-enable multi-page TIFF.
     */
    private void changeColorEnable(ScanSettingData data) {
        if(null != data) {
            String resource = data.getResource();
            // Multi-page TIFF comes from the full catalogue and the PDF types from the supported
            // list. Both share objects with the supported lists, so reference comparisons against
            // the selection work.
            ScanSettingData mTiffData = searchScanSettingData(mAllFileSettingList, R.string.txid_scan_b_file_mtiff);
            ScanSettingData hcPdfData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_high_compress");
			ScanSettingData pdfData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_normal");
			ScanSettingData multiPdf = searchScanSettingData(mAllFileSettingList, R.string.txid_scan_t_file_mpdf);
            if (resource.equals(ScanColor.AUTO_COLOR.toString())) {
                if (!ConfigurationDataHolder.CompressionGrayFullcolor.NONE.getValue().equals(this.mCompressionGrayscaleFullcolor)) {
                    if (null != mTiffData) { mTiffData.setIsEnable(false);}
					if (mTiffData == getSelectedFileSetting()) {
						// For auto color, the fallback is multi-page PDF with the normal PDF type
						// when the saved default is itself multi-page TIFF or high-compression
						// PDF; otherwise the saved defaults return, with their multi-page flag.
						// For example, with a default of multi-page PDF and the normal type, the
						// selection goes back to exactly that.
						if (hcPdfData == mDefPdfType || mTiffData == mDefFileSetting) {
							setSelectedPdfType(pdfData);
							setSelectedFileSetting(multiPdf);
						} else {
							setSelectedPdfType(mDefPdfType);
							setSelectedFileSetting(mDefFileSetting);
							setSelectedMultiPageFormat(mDefMultiPageFormat);
						}
					}
                }
                // Auto color disables high-compression PDF regardless of the compression setting.
                if (null != hcPdfData) {hcPdfData.setIsEnable(false);}
                if (hcPdfData == getSelectedPdfType()) {
                    setSelectedPdfType(pdfData);
                }
            } else if (resource.equals(ScanColor.COLOR_GLOSSY_PHOTO.toString())
                    || resource.equals(ScanColor.COLOR_TEXT_PHOTO.toString())
                    || resource.equals(ScanColor.GRAYSCALE.toString())){
                // Same TIFF rule as for auto color, except that the switch to multi-page PDF
                // happens only when the default file setting is multi-page TIFF; a
                // high-compression default type is allowed here.
                if (!ConfigurationDataHolder.CompressionGrayFullcolor.NONE.getValue().equals(this.mCompressionGrayscaleFullcolor)) {
                    if (null != mTiffData) { mTiffData.setIsEnable(false);}
					if (mTiffData == getSelectedFileSetting()) {
						if (mTiffData == mDefFileSetting) {
							setSelectedPdfType(pdfData);
							setSelectedFileSetting(multiPdf);
						} else {
							setSelectedPdfType(mDefPdfType);
							setSelectedFileSetting(mDefFileSetting);
							setSelectedMultiPageFormat(mDefMultiPageFormat);
						}
					}
                }
                // For color and grayscale, high-compression availability then depends on preview,
                // resolution and the device flags.
                changePdfSettingEnable();
            } else {
                // Any other color re-enables multi-page TIFF but still disables high-compression
                // PDF.
                if (null != mTiffData) { mTiffData.setIsEnable(true);}
                if (null != hcPdfData) { hcPdfData.setIsEnable(false);}
                if (hcPdfData == getSelectedPdfType()) {
                    setSelectedPdfType(pdfData);
                }
            }
        }
    }

    /**
     * Applies PDF-type rules. On a PDF/A-only device, the normal and high-compression types are
     * disabled and the selection is forced to pdf_a by direct assignment, bypassing
     * setSelectedPdfType and the request list. High-compression PDF then disables 100 and 150 dpi
     * and auto color and moves the selection off them; any other type re-enables them.
     */
    private void changePdfTypeEnable(ScanSettingData data) {
    	
        if(null != data) {
			
            String resource = data.getResource();
            ScanSettingData pdfData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_normal");
            ScanSettingData pdfHighData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_high_compress");
			
            if (mIsPdfAOnly) {
				
                if (null != pdfData) {pdfData.setIsEnable(false);}
                if (null != pdfHighData) {pdfHighData.setIsEnable(false);}
				
                mSelectedPdfType = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_a");
				
                // From here on the rules use the forced pdf_a resource rather than the argument,
                // so a PDF/A-only device never takes the high-compression branch.
                if (null != mSelectedPdfType) {resource = mSelectedPdfType.getResource();}
            } else {
				
                if (null != pdfData) {pdfData.setIsEnable(true);}
				
                changePdfSettingEnable();
            }
            // These come from the full catalogues. Disabling them also affects the supported
            // lists, which share the same objects.
            ScanSettingData dpi100Data = searchScanSettingData(mAllResolutionList, R.string.txid_scan_f_fileresomenu_dpi_100);
            ScanSettingData dpi150Data = searchScanSettingData(mAllResolutionList, R.string.txid_scan_f_fileresomenu_dpi_150);
            ScanSettingData autoColorData = searchScanSettingData(mAllColorList, R.string.txid_scan_b_originalkind_auto_color_select);
			
            if (resource.equals("pdf_high_compress")) {
				
                if (null != dpi100Data) {dpi100Data.setIsEnable(false);}
                if (null != dpi150Data) {dpi150Data.setIsEnable(false);}
                if (null != autoColorData) {autoColorData.setIsEnable(false);}
				
                // For example, if 150 dpi is selected when high compression is chosen, the
                // selection moves to 200 dpi; setSelectedResolution accepts that only if the
                // device supports 200 dpi.
                if (dpi100Data == getSelectedResolution() || dpi150Data == getSelectedResolution()) {
                    ScanSettingData dpi200Data =searchScanSettingData(mAllResolutionList, R.string.txid_scan_f_fileresomenu_dpi_200);
                    setSelectedResolution(dpi200Data);
                }
                // Auto color becomes full-color text/photo, and setSelectedColor then runs
                // changeColorEnable for it.
                if (autoColorData == getSelectedColor()) {
                    ScanSettingData fullColorData = searchScanSettingData(mAllColorList, R.string.txid_scan_b_originalkind_full_color_text_photo);
                    setSelectedColor(fullColorData);
                }
                // The loop only locates OFF in the catalogue; setSelectedPreview ignores it if the
                // device lacks OFF.
                for (OriginalPreview preview : mAllPreviewList) {
                    if (preview == OriginalPreview.OFF) {
                        setSelectedPreview(preview);
                    }
                }
            } else {
                if (null != dpi100Data) {dpi100Data.setIsEnable(true);}
                if (null != dpi150Data) {dpi150Data.setIsEnable(true);}
                if (null != autoColorData) {autoColorData.setIsEnable(true);}
            }
        }
    }
	/**
	 * Updates the high-compression PDF entry after a resolution change. It is disabled for 100 or
	 * 150 dpi or when the device lacks high compression. Otherwise it is enabled only for
	 * grayscale or color photo/text with preview OFF, and in any other case its flag stays as it
	 * was. Nothing happens when data is null or no high-compression entry is supported.
	 */
	private void changeResolutionEnable(ScanSettingData data) {
		ScanSettingData hcPdfData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_high_compress");

		if (null != data && null != hcPdfData ) {
			ScanResolution selectResolution = (ScanResolution)data.getScanRequestAttribute();

			ScanSettingData selectedColor = getSelectedColor();
			ScanColor selectColor = null;
			if(null != selectedColor) {selectColor = (ScanColor)selectedColor.getScanRequestAttribute();}

			if (ScanResolution.DPI_100 == selectResolution
					|| ScanResolution.DPI_150 == selectResolution
					|| !mIsHighCompPdf) {
				hcPdfData.setIsEnable(false);
			} else {
				if ((    ScanColor.GRAYSCALE == selectColor
						|| ScanColor.COLOR_GLOSSY_PHOTO == selectColor
						|| ScanColor.COLOR_TEXT_PHOTO == selectColor)
						&& OriginalPreview.OFF == getSelectedPreview()) {
					hcPdfData.setIsEnable(true);
				}
			}
		}
	}

    /**
     * Recomputes the high-compression flag from the current selection. It is enabled only when
     * preview is off, the color is neither auto nor monochrome, the resolution is not 100 or 150
     * dpi, and the device is not PDF/A-only and does support high compression. A null preview,
     * color or resolution does not block it.
     */
    private void changePdfSettingEnable() {
        boolean enableFlagHcPdf = true;

        OriginalPreview dataPreview = getSelectedPreview();
        ScanSettingData dataColor = getSelectedColor();
        ScanSettingData dataReso = getSelectedResolution();
        ScanSettingData hcPdfData = searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_high_compress");

        if ((null != dataPreview && true == (Boolean) dataPreview.getValue())
                || (  null != dataColor && (  dataColor.getScanRequestAttribute() == ScanColor.AUTO_COLOR
                                          ||  dataColor.getScanRequestAttribute() == ScanColor.MONOCHROME_PHOTO
                                          ||  dataColor.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT
                                          ||  dataColor.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_LINEART
                                          ||  dataColor.getScanRequestAttribute() == ScanColor.MONOCHROME_TEXT_PHOTO
                                          ||  dataColor.getScanRequestAttribute() == ScanColor.MONOCHROME_DRAWING))
                || (  null != dataReso && ( dataReso.getScanRequestAttribute() == ScanResolution.DPI_100
                                         || dataReso.getScanRequestAttribute() == ScanResolution.DPI_150))
                || mIsPdfAOnly || !mIsHighCompPdf)
        {
            enableFlagHcPdf = false;
        }

        // Without a supported high-compression entry nothing changes.
        if (null != hcPdfData) {
            if (true == enableFlagHcPdf) {
                hcPdfData.setIsEnable(true);
            } else {
                hcPdfData.setIsEnable(false);
            }
        }
    }

    /**
     * Re-enables three catalogue colors, then disables auto color when the selected file format is
     * PDF with the high-compression type. It runs after file-format and PDF-type changes.
     */
    public void changeColorSettingEnableCheck () {
        ScanSettingData monoTextLine = searchScanSettingData(mAllColorList, R.string.txid_scan_b_originalkind_black_and_white_text_line_art);
        ScanSettingData colorTextPhoto = searchScanSettingData(mAllColorList, R.string.txid_scan_b_originalkind_full_color_text_photo);
        ScanSettingData autoColor = searchScanSettingData(mAllColorList, R.string.txid_scan_b_originalkind_auto_color_select);
        // Black-and-white drawing is not touched here; only these three colors are reset.
        if(null != monoTextLine) {monoTextLine.setIsEnable(true);}
        if(null != colorTextPhoto) {colorTextPhoto.setIsEnable(true);}
        if(null != autoColor ) {autoColor.setIsEnable(true);}

        ScanSettingData fileSetting = getSelectedFileSetting();
        FileSetting selectFileType = null;
        if(null != fileSetting){selectFileType = (FileSetting)fileSetting.getScanRequestAttribute();}

        PdfSetting selectPdfType = getPdfSetting();
        // getPdfSetting always returns an object, so only the file setting needs a null check.
        // PDF/A and normal types leave auto color enabled.
        if ((   null != selectFileType
                && selectFileType.getFileFormat() == FileSetting.FileFormat.PDF)
                && selectPdfType.isHighCompressionPdf()
                && null != autoColor) {
            autoColor.setIsEnable(false);
        }
    }

	/**
	 * Linear lookup by text id, returning the last match or null.
	 */
	private ScanSettingData searchScanSettingData(List<ScanSettingData> allList, int textResId) {
		ScanSettingData rtn = null;
		for (ScanSettingData data : allList) {
			if (data.getFeedbackTextResId() == textResId) {
				rtn = data;
			}
		}
		return rtn;
	}

	/**
	 * Lookup by resource, returning the last match or null. With duplicate resources the last one
	 * wins: in the full PDF catalogue, "pdf_high_compress" yields the JPEG 2000 entry.
	 */
	private ScanSettingData searchScanSettingData(List<ScanSettingData> allList, String res) {
		ScanSettingData rtn = null;
		for (ScanSettingData data : allList) {
			if (data.getResource().equals(res)) {
				rtn = data;
			}
		}
		return rtn;
	}
	
	// getter
	public ScanSettingData getSelectedColor() {
		return mSelectedColor;
	}
	/**
	 * These value getters unwrap the attribute the scan request needs and return null when nothing
	 * is selected.
	 */
	public ScanColor getSelectedColorValue() {
		ScanColor color = null;
		if (mSelectedColor != null) {
			color = (ScanColor) mSelectedColor.getScanRequestAttribute();
		}
		return color;
	}
	public ScanSettingData getSelectedFileSetting() {
		return mSelectedFileSetting;
	}
	/**
	 * Returns the shared FileSetting of the selected entry after writing the multi-page flag and
	 * compression onto it. High-compression PDF gives the configured high-compression method and
	 * level; monochrome colors give the monochrome method and no level; auto, grayscale and color
	 * modes give no compression or JPEG at the configured level. Because the object is shared by
	 * both entries of that format, the last call's values stay on it.
	 */
	public FileSetting getSelectedFileSettingValue() {
		FileSetting fileSetting = null;
		if (mSelectedFileSetting != null) {
			fileSetting = (FileSetting)mSelectedFileSetting.getScanRequestAttribute();
			fileSetting.setMultiPageFormat(getSelectedMultiPageFormat());
			// The PDF type is compared by reference with the supported high-compression entry;
			// this test looks only at the PDF type, not at the file format.
			if (mSelectedPdfType == searchScanSettingData(mSupportedPdfTypeLabelList, "pdf_high_compress")) {
				fileSetting.setCompressionMethod(FileSetting.CompressionMethod.fromString(mCompressionMethodHighCompressionPdf));
				fileSetting.setCompressionLevel(FileSetting.CompressionLevel.fromString(mCompressionLevelHighCompressionPdf));
			} else {
				if (isMonochrome())  {
                    fileSetting.setCompressionMethod(FileSetting.CompressionMethod.fromString(this.mCompressionMonochrome));
                    fileSetting.setCompressionLevel(null);
				} else if (isGrayscaleFullcolor()){	
					// The gray/full-color setting doubles as a JPEG level. NONE means no
					// compression; any other value is parsed with CompressionLevel.fromString.
					if (ConfigurationDataHolder.CompressionGrayFullcolor.NONE.getValue().equals(this.mCompressionGrayscaleFullcolor)) {
						fileSetting.setCompressionMethod(FileSetting.CompressionMethod.NONE);
						fileSetting.setCompressionLevel(null);
					} else {
						fileSetting.setCompressionMethod(FileSetting.CompressionMethod.JPEG);
						fileSetting.setCompressionLevel(FileSetting.CompressionLevel.fromString(this.mCompressionGrayscaleFullcolor));
					}
				}
			}
		}
		return fileSetting;
	}
	public boolean getSelectedMultiPageFormat() {
		return mSelectedMultiPageFormat;
	}
	public ScanSettingData getSelectedSide() {
		return mSelectedSide;
	}
	public OriginalSide getSelectedSideValue() {
		return (mSelectedSide == null ? null : (OriginalSide)mSelectedSide.getScanRequestAttribute());
	}
	public OriginalPreview getSelectedPreview() {
		return mSelectedPreview;
	}
	public ScanSettingData getSelectedResolution() {
		return mSelectedResolution;
	}
	public ScanResolution getSelectedResolutionValue() {
		ScanResolution resolution = null;
		if (mSelectedResolution != null) {
			resolution = (ScanResolution) mSelectedResolution.getScanRequestAttribute();
		}
		return resolution;
	}
	public ScanSettingData getSelectedPdfType() {
		return mSelectedPdfType;
	}
	/**
	 * Builds a fresh PdfSetting on each call. It sets the high-compression or PDF/A flag by
	 * resource, and neither for normal PDF or when nothing is selected.
	 */
	public PdfSetting getPdfSetting() {
		PdfSetting pdfSetting = new PdfSetting();
		ScanSettingData data = getSelectedPdfType();
		String resource = null;
		if (data != null) {
			resource = data.getResource();
		}
		if (resource != null && resource.equals("pdf_high_compress")) {
			pdfSetting.setHighCompressionPdf(true);
		} else if (resource != null && resource.equals("pdf_a")) {
			pdfSetting.setPdfA(true);
		}
		return pdfSetting;
	}
	public ScanSettingData getSelectedOriginalSize() {
		return mSelectedOriginalSize;
	}
	/**
	 * Creates a new OriginalSize from the resource string on each call.
	 */
	public OriginalSize getSelectedOriginalSizeValue() {
		OriginalSize size = null;
		if (mSelectedOriginalSize != null) {
			size = new OriginalSize(mSelectedOriginalSize.getResource());
		}
		return size;		
	}
	public ScanSettingData getSelectedOriginalOrientation() {
		return mSelectedOriginalOrientation;
	}
	public OriginalOrientation getSelectedOriginalOrientationValue() {
		OriginalOrientation orientation = null;
		if (mSelectedOriginalOrientation != null) {
			orientation = (OriginalOrientation) mSelectedOriginalOrientation.getScanRequestAttribute();
		}
		return orientation;		
	}
	public OriginalReverseOrientation getSelectedOriginalReverseOrientation() {
		return mSelectedOriginalReverseOrientation;
	}
	public String getCustomSizeName() {
		return mCustomSizeName;
	}
	public String getCustomSizeXRange() {
		return mCustomSizeXRange;
	}
	/**
	 * Uses the horizontal attribute when the device reported a horizontal custom range, otherwise
	 * OriginalSizeCustomX. Either wraps the current X string, which may be null.
	 */
	public ScanRequestAttribute getCustomXValue() {
		return (mSupportedCustomSizeHorizontal != null ?
				new OriginalSizeCustomHorizontal(getCustomSizeXRange())
				: new OriginalSizeCustomX(getCustomSizeXRange()));
	}
	public String getCustomSizeYRange() {
		return mCustomSizeYRange;
	}
	/**
	 * Uses the vertical attribute when the device reported a vertical custom range, otherwise
	 * OriginalSizeCustomY, wrapping the current Y string.
	 */
	public ScanRequestAttribute getCustomYValue() {
		return (mSupportedCustomSizeVertical != null ?
				new OriginalSizeCustomVertical(getCustomSizeYRange())
				: new OriginalSizeCustomY(getCustomSizeYRange()));
	}
	/**
	 * The list getters return the live internal lists. A later init replaces the fields with new
	 * lists rather than changing these.
	 */
	public List<ScanSettingData> getColorLabelList() {
		return mSupportedColorLabelList;
	}
	public List<ScanSettingData> getFileSettingLabelList() {
		return mSupportedFileSettingLabelList;
	}
	public boolean isSupportedAutoSize() {
		return mSupportedAutoSize;
	}
	public List<ScanSettingData> getSideLabelList() {
		return mSupportedSideLabelList;
	}
	public List<OriginalPreview> getPreviewLabelList() {
		return mSupportedPreviewLabelList;
	}	
	public List<ScanSettingData> getResolutionLabelList() {
		return mSupportedResolutionLabelList;
	}	
	public List<ScanSettingData> getPdyTypeLabelList() {
		return mSupportedPdfTypeLabelList;
	}	
	public List<ScanSettingData> getOriginalSizeLabelList() {
		return mSupportedOriginalSizeLabelList;
	}
	public List<ScanSettingData> getOriginalOrientationLabelList() {
		return mSupportedOriginalOrientationList;
	}
	public List<OriginalReverseOrientation> getOriginalReverseOrientationLabelList() {
		return mSupportedOriginalReverseOrientationList;
	}
	public List<String> getDestinationTypeList() {
		return mSupportedDestinationType;
	}
	public boolean getAdminAddressAsSender() {
		return mAdminAddressAsSender;
	}
	public MaxBroadcastNumberSupported getMaxBroadcastNumber() {
		return mMaxBroadcastNumber;
	}	
	public List<ScanRequestAttribute> getContinueRequestList() {
		return mContinueRequestList;
	}	
	
	// setter
	public void setSelectedColor(ScanSettingData data) {
		// The setters ignore null and any entry not in the supported list, so callers must pass
		// the same objects the label getters returned. An accepted color runs changeColorEnable,
		// which may change the file and PDF type selections, and the color attribute is appended
		// to the request list.
		if (data != null) {
			if (mSupportedColorLabelList.contains(data)) {
				mSelectedColor = data;
                changeColorEnable(data);
				mContinueRequestList.add(data.getScanRequestAttribute());
			}
		}
	}
	public void setSelectedFileSetting(ScanSettingData data) {
		if (data != null) {
			if (mSupportedFileSettingLabelList.contains(data)) {
				mSelectedFileSetting = data;
				// Re-checks auto color availability, then appends the full FileSetting with
				// compression applied.
				changeColorSettingEnableCheck();
	
				mContinueRequestList.add(getSelectedFileSettingValue());
			}
		}
	}
    /**
     * Color groups that decide compression; a null selection belongs to neither.
     */
    private boolean isMonochrome() {
        ScanColor selectColor = getSelectedColorValue();
        return (   ScanColor.MONOCHROME_TEXT == selectColor
                || ScanColor.MONOCHROME_TEXT_PHOTO == selectColor
                || ScanColor.MONOCHROME_TEXT_LINEART == selectColor
                || ScanColor.MONOCHROME_PHOTO == selectColor
                || ScanColor.MONOCHROME_DRAWING == selectColor);
    }
    private boolean isGrayscaleFullcolor(){
        ScanColor selectColor = getSelectedColorValue();
        return (  ScanColor.AUTO_COLOR == selectColor
               || ScanColor.GRAYSCALE == selectColor
               || ScanColor.COLOR_TEXT_PHOTO == selectColor
               || ScanColor.COLOR_GLOSSY_PHOTO == selectColor);
    }
	/**
	 * Accepts any value without checks and re-appends the FileSetting, which now carries the new
	 * flag. With no file setting selected, a null is appended.
	 */
	public void setSelectedMultiPageFormat(boolean select) {
		mSelectedMultiPageFormat = select; 
		mContinueRequestList.add(getSelectedFileSettingValue());	
	}	
	public void setSelectedSide(ScanSettingData data) {
		if (data != null) {
			if (mSupportedSideLabelList.contains(data)) {
				mSelectedSide = data;
				mContinueRequestList.add(data.getScanRequestAttribute());	
			}
		}
	}
	/**
	 * A preview change re-evaluates high-compression availability but, unlike the other setters,
	 * adds nothing to the request list.
	 */
	public void setSelectedPreview(OriginalPreview data) {
		if (mSupportedPreviewLabelList.contains(data)) {
			mSelectedPreview = data;
            changePdfSettingEnable();
		}
	}
	/**
	 * Null or unsupported resolutions fail the contains check. Accepted ones re-check the
	 * high-compression entry.
	 */
	public void setSelectedResolution(ScanSettingData data) {
		if (mSupportedResolutionLabelList.contains(data)) {
			mSelectedResolution = data;
            changeResolutionEnable(data);
			mContinueRequestList.add(data.getScanRequestAttribute());	
		}
	}
	/**
	 * A PDF type change runs the type rules, which can change resolution, color and preview, then
	 * the auto-color check, and finally appends a fresh PdfSetting.
	 */
	public void setSelectedPdfType(ScanSettingData data) {
		if (mSupportedPdfTypeLabelList.contains(data)) {
			mSelectedPdfType = data;
            changePdfTypeEnable(data);
			changeColorSettingEnableCheck();
			mContinueRequestList.add(getPdfSetting());	
		}
	}
	public void setSelectedOriginalSize(ScanSettingData data) {
		if (data != null) {
			if (mSupportedOriginalSizeLabelList.contains(data)) {
				mSelectedOriginalSize = data;
				// The size is appended before the wide-device adjustments below, so the request
				// list shows the size first, then the orientation entries.
				mContinueRequestList.add(getSelectedOriginalSizeValue());
				// Wide machines scan auto-sized originals readable with no reverse orientation
				if(isWideMachine() && MediaSizeName.AUTO.toString().equals(data.getResource())) {
					setSelectedOriginalOrientation(serchLoadData(OriginalOrientation.READABLE.toString(), mSupportedOriginalOrientationList));
					setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
				}
			}
		}
	}
	public void setSelectedOriginalOrientation(ScanSettingData data) {
		if (data != null) {
			if (mSupportedOriginalOrientationList.contains(data)) {
				mSelectedOriginalOrientation = data;
				mContinueRequestList.add(data.getScanRequestAttribute());	
			}
		}
	}
	/**
	 * Unlike the ScanSettingData setters there is no null check; a null is simply not found by
	 * contains.
	 */
	public void setSelectedOriginalReverseOrientation(OriginalReverseOrientation data) {
		if (mSupportedOriginalReverseOrientationList.contains(data)) {
			mSelectedOriginalReverseOrientation = data;
			mContinueRequestList.add(data);
		}
	}
	/**
	 * Setting a name appends the size, X and Y attributes, reading the current X and Y strings, so
	 * setCustomSizeXRange and setCustomSizeYRange must be called first. A null name clears the
	 * custom size and appends nothing.
	 */
	public void setCustomSizeName(String sizeName) {
		mCustomSizeName = sizeName;
		if (sizeName != null) {
			mContinueRequestList.add(getSelectedOriginalSizeValue());
			mContinueRequestList.add(getCustomXValue());
			mContinueRequestList.add(getCustomYValue());
		}
	}
	/**
	 * Stores the string only; nothing is appended until setCustomSizeName runs.
	 */
	public void setCustomSizeXRange(String range) {
		mCustomSizeXRange = range;
	}
	public void setCustomSizeYRange(String range) {
		mCustomSizeYRange = range;
	}
	public void clearContinueRequestList() {
		mContinueRequestList.clear();
	}
	
	/**
	 * Applies a map produced by createScanSettingMap (all values strings) to the selection through
	 * the setters, so unsupported values are skipped and the enable rules run for each. Returns
	 * false only when a complete custom size matches none of the registered sizes 1 to 5 in
	 * scanConfig, or scanConfig is null. In that case the size reverts to the default and the
	 * custom fields are cleared.
	 */
	public boolean loadScanSettingData(Map<String, Object> map, Configuration scanConfig) {
		boolean rtn = true;
		String fileFormat = null;
		for (String key : map.keySet()) {
			// Every value is cast to String, matching what the map builders put in.
			String value = (String)map.get(key);
			
			if (key.equals(KEY_COLOR)) {
				setSelectedColor(serchLoadData(value, mSupportedColorLabelList));
			} else if (key.equals(KEY_FILEFORMAT)) {
				// The format waits until after the loop, because HashMap order may deliver it
				// before the multi-page flag it depends on.
				fileFormat = value;
			} else if (key.equals(KEY_MULTIPAGEFORMAT)) {
				setSelectedMultiPageFormat(Boolean.valueOf(value));
			} else if (key.equals(KEY_SIDE)) {
				setSelectedSide(serchLoadData(value, mSupportedSideLabelList));
			} else if (key.equals(KEY_PREVIEW)) {
				// Preview is assigned directly, skipping the supported check and the
				// high-compression rule.
				if (value.equals(OriginalPreview.ON.getValue().toString())) {
					mSelectedPreview = OriginalPreview.ON;
				} else {
					mSelectedPreview = OriginalPreview.OFF;
				}
			} else if (key.equals(KEY_RESOLUTION)) {
				setSelectedResolution(serchLoadData(value, mSupportedResolutionLabelList));
			} else if (key.equals(KEY_SIZE)) {
				setSelectedOriginalSize(serchLoadData(value, mSupportedOriginalSizeLabelList));
			} else if (key.equals(KEY_PDFTYPE)) {
				setSelectedPdfType(serchLoadData(value, mSupportedPdfTypeLabelList));
			} else if (key.equals(KEY_ORIENTATION)) {
				setSelectedOriginalOrientation(serchLoadData(value, mSupportedOriginalOrientationList));
			} else if (key.equals(KEY_REVERSE_ORIENTATION)) {
				if (value.equals(OriginalReverseOrientation.ON.getValue().toString())) {
					setSelectedOriginalReverseOrientation(OriginalReverseOrientation.ON);
				} else {
					setSelectedOriginalReverseOrientation(OriginalReverseOrientation.OFF);
				}
			} else if (key.equals(KEY_CUSTOM_SIZE_NAME)) {
				// The custom fields are assigned directly. Keys missing from the map keep the
				// previous selection's values.
				mCustomSizeName = value;
			} else if (key.equals(KEY_CUSTOM_SIZE_XRANGE)) {
				mCustomSizeXRange = value;
			} else if (key.equals(KEY_CUSTOM_SIZE_YRANGE)) {
				mCustomSizeYRange = value;
			}
		}
		// A missing or unsupported format gives null, which the setter ignores.
		setSelectedFileSetting(serchLoadDataFile(fileFormat, mSelectedMultiPageFormat, mSupportedFileSettingLabelList));
		// The registration check runs only when name, X and Y are all set. A partial custom size
		// is left as it is, and the result stays true.
		if(mCustomSizeName != null && mCustomSizeXRange != null && mCustomSizeYRange != null) {
			boolean customFlag = false;
			if(scanConfig != null) {
				// Unlike loadPreference this loop does not stop at the first match, with the same
				// outcome.
				for(int i = 1; i < 6; i++) {
					if(mCustomSizeName.equals(scanConfig.getRegisterdScanSizeName(i))
							&& mCustomSizeXRange.equals(scanConfig.getRegisterdScanSizeX(i))
							&& mCustomSizeYRange.equals(scanConfig.getRegisterdScanSizeY(i))) {
						customFlag = true;
					}
				}
			}
			if(!customFlag) {
				setSelectedOriginalSize(mDefOriginalSize);
				mCustomSizeName = null;
				mCustomSizeXRange = null;
				mCustomSizeYRange = null;
				
				rtn = false;
			}
		}
		
		return rtn;
	}
	/**
	 * First-match lookup by resource. A null list or no match gives null, and a null resource
	 * matches nothing.
	 */
	private ScanSettingData serchLoadData(String resource, List<ScanSettingData> supportList) {
		if (supportList != null) {
			ScanSettingData data = null;
			for (ScanSettingData item : supportList) { 
				if (item.getResource().equals(resource)) {
					data = item;
					break;
				}
			}
			return data;
		} else {
			return null;
		}
	}
	/**
	 * Finds the table entry for a key by linear scan; the result equals a plain get, and a null
	 * map gives null.
	 */
	private ScanSettingData searchLoadData(String resource, LinkedHashMap<String, ScanSettingData> supportList) {
		if (supportList != null) {
			ScanSettingData data = null;
			for (Map.Entry<String, ScanSettingData> entry : supportList.entrySet()) {
				if (entry.getKey().equals(resource)) {
					data = entry.getValue();
					break;
				}
			}
			return data;
		} else {
			return null;
		}
	}
	/**
	 * Matches reverse orientation by the string form of its value, the form written by
	 * setPreference and the map builders.
	 */
	private OriginalReverseOrientation searchLoadData(String resource,
			List<OriginalReverseOrientation> supportList) {
		if (supportList != null) {
			OriginalReverseOrientation data = null;
			for (OriginalReverseOrientation item : supportList) {
				if (item.getValue().toString().equals(resource)) {
					data = item;
					break;
				}
			}
			return data;
		} else {
			return null;
		}
	}
	/**
	 * Picks the single-page or multi-page entry of a format. For example, the PDF resource with
	 * multiPageFormat true returns the entry labelled multi-page PDF, and with false the
	 * single-page PDF entry. Returns null for a null list, a null resource or no match.
	 */
	private ScanSettingData serchLoadDataFile(String resource,
			boolean multiPageFormat, List<ScanSettingData> supportList) {
		ScanSettingData data = null;
		
		if (supportList != null) {
			for (ScanSettingData item : supportList) {
				if (item.getResource().equals(resource)) {
					if(multiPageFormat) {
						if(item.getFeedbackTextResId()==R.string.txid_scan_t_file_mpdf || item.getFeedbackTextResId()==R.string.txid_scan_b_file_mtiff) {
							data = item;
							break;
						}
					} else {
						if(item.getFeedbackTextResId()==R.string.txid_scan_b_file_stiff_jpg || item.getFeedbackTextResId()==R.string.txid_scan_t_file_spdf) {		
							data = item;
							break;
						}
					}
				}
			}
		} else {
			return null;
		}
		return data;
	}

	/**
	 * Encodes the current selection with InfoData; any exception is printed and the result is
	 * null.
	 */
	public String createRegistScanSettingData() {
		String retData = null;
		try {
			Map<String, Object> settingMap = createScanSettingMap();
			InfoData data = new InfoData(settingMap);
			retData = data.toEncode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retData;
	}
	
	/**
	 * All values are strings, so loadScanSettingData can cast them back. The custom keys are
	 * always present, possibly mapped to null.
	 */
	public Map<String, Object> createScanSettingMap() {
		Map<String, Object> retMap = new HashMap<String, Object>();
		if (mSelectedColor != null) {
			retMap.put(KEY_COLOR, mSelectedColor.getResource());
		}
		if (mSelectedFileSetting != null) {
			retMap.put(KEY_FILEFORMAT, mSelectedFileSetting.getResource());			
		}
		// The boolean is written as "true" or "false" and read back with Boolean.valueOf.
		retMap.put(KEY_MULTIPAGEFORMAT, String.valueOf(mSelectedMultiPageFormat));
		if (mSelectedSide != null) {
			retMap.put(KEY_SIDE, mSelectedSide.getResource());
		}
		if (mSelectedPreview != null) {
			retMap.put(KEY_PREVIEW, mSelectedPreview.getValue().toString());
		}
		if (mSelectedResolution != null) {
			retMap.put(KEY_RESOLUTION, mSelectedResolution.getResource());
		}
		if (mSelectedOriginalSize != null) {
			retMap.put(KEY_SIZE, mSelectedOriginalSize.getResource());
		}
		if (mSelectedPdfType != null) {
			retMap.put(KEY_PDFTYPE, mSelectedPdfType.getResource());
		}
		if (mSelectedOriginalOrientation != null) {
			retMap.put(KEY_ORIENTATION, mSelectedOriginalOrientation.getResource());
		}
		if (null != mSelectedOriginalReverseOrientation) {
			retMap.put(KEY_REVERSE_ORIENTATION, mSelectedOriginalReverseOrientation.getValue().toString());
		}
		retMap.put(KEY_CUSTOM_SIZE_NAME,mCustomSizeName);
		retMap.put(KEY_CUSTOM_SIZE_XRANGE, mCustomSizeXRange);
		retMap.put(KEY_CUSTOM_SIZE_YRANGE, mCustomSizeYRange);
		
		return retMap;
	}

	/**
	 * Same layout as createScanSettingMap but built from the default tier. It is read under the
	 * lock, so setInitValue, setFactorySetting and setExportDefaultData cannot change it halfway
	 * through.
	 */
	public String createExportDefaultData() {
		synchronized (lockPref) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (mDefScanColor != null) {
				map.put(KEY_COLOR, mDefScanColor.getResource());
			}
			if (mDefFileSetting != null) {
				map.put(KEY_FILEFORMAT, mDefFileSetting.getResource());	
			}
			map.put(KEY_MULTIPAGEFORMAT, String.valueOf(mDefMultiPageFormat));
			if (mDefSide != null) {
				map.put(KEY_SIDE, mDefSide.getResource());
			}
			if (mDefPreview != null) {
				map.put(KEY_PREVIEW, String.valueOf((Boolean)mDefPreview.getValue()));	
			}
			if (mDefResolution != null) {
				map.put(KEY_RESOLUTION, mDefResolution.getResource());
			}
			if (mDefOriginalSize != null) {
				map.put(KEY_SIZE, mDefOriginalSize.getResource());
			}
			if (mDefPdfType != null) {
				map.put(KEY_PDFTYPE, mDefPdfType.getResource());
			}
			if (mDefOriginalOrientation != null) {
				map.put(KEY_ORIENTATION, mDefOriginalOrientation.getResource());
			}
			if (null != mDefOriginalReverseOrientation) {
				map.put(KEY_REVERSE_ORIENTATION, mDefOriginalReverseOrientation.getValue().toString());
			}
			map.put(KEY_CUSTOM_SIZE_NAME, mDefCustomSizeName);
			map.put(KEY_CUSTOM_SIZE_XRANGE, mDefCustomSizeXRange);
			map.put(KEY_CUSTOM_SIZE_YRANGE, mDefCustomSizeYRange);
			
			InfoData data = new InfoData(map);
			return data.toEncode();
		}
	}

	/**
	 * Replaces the default tier from an exported map and persists it. Lookups use the full
	 * catalogues rather than the supported lists, so this works before init. An unknown color
	 * aborts the whole import with only a log line.
	 */
	public void setExportDefaultData(Map<String, Object> defaultMap) {
		synchronized (lockPref) {
			ScanSettingData color = serchLoadData((String)defaultMap.get(KEY_COLOR), mAllColorList);
			if (color == null) {
				Log.e(TAG, "Not color data");
			} else {
				mDefScanColor = color;
				// The multi-page flag is read before the format, which needs it to choose the
				// entry.
				mDefMultiPageFormat = Boolean.valueOf((String)defaultMap.get(KEY_MULTIPAGEFORMAT));
				mDefFileSetting = serchLoadDataFile((String)defaultMap.get(KEY_FILEFORMAT), mDefMultiPageFormat, mAllFileSettingList);		
				mDefSide = serchLoadData((String)defaultMap.get(KEY_SIDE), mAllSideList);
				String preview = (String)defaultMap.get(KEY_PREVIEW);
				// Any preview string other than the string form of ON's value gives OFF.
				if (preview.equals(OriginalPreview.ON.getValue().toString())) {
					mDefPreview = OriginalPreview.ON;
				} else {
					mDefPreview = OriginalPreview.OFF;
				}
				mDefResolution = serchLoadData((String)defaultMap.get(KEY_RESOLUTION), mAllResolutionList);						
				// Size table not built yet: fall back to the japan table
				if (mAllOriginalSizeMap == null || mAllOriginalSizeMap.size() == 0) {
					mPaperSizeType = "japan";
					initDestOriginalSize();
				}
				// The size lookup uses the table for the region already in use; a key missing from
				// that table gives a null default.
				mDefOriginalSize = searchLoadData((String)defaultMap.get(KEY_SIZE), mAllOriginalSizeMap);
				mDefPdfType = serchLoadData((String)defaultMap.get(KEY_PDFTYPE), mAllPdfTypeList);
				mDefOriginalOrientation = serchLoadData((String)defaultMap.get(KEY_ORIENTATION), mAllOriginalOrientationList);
				mDefOriginalReverseOrientation = searchLoadData((String)defaultMap.get(KEY_REVERSE_ORIENTATION), mAllOriginalReverseOrientationList);
				mDefCustomSizeName = (String)defaultMap.get(KEY_CUSTOM_SIZE_NAME);
				mDefCustomSizeXRange = (String)defaultMap.get(KEY_CUSTOM_SIZE_XRANGE);
				mDefCustomSizeYRange = (String)defaultMap.get(KEY_CUSTOM_SIZE_YRANGE);
				// Persisted immediately. The selection is not touched until setDefSetting runs.
				setPreference();
			}
			return;
		}
	}

	/**
	 * Converts a millimetre string to inches with 1 or 2 decimals, rounding half away from zero:
	 * mm×100 is truncated to an int, 127 (half of 254) is added, then the sum is divided by 254.
	 * For example, "210" with 1 digit gives 21127/254 = 83, so "8.3"; with 2 digits it gives
	 * 210127/254 = 827, so "8.27". Null gives "0", a digit count other than 1 or 2 gives "", and a
	 * non-numeric string makes BigDecimal throw NumberFormatException.
	 */
	public static String convertMM2INCH(String size_mm, int digit_num) {
		String point = ".";
		StringBuilder inch_sb = new StringBuilder();
		if (size_mm != null) {
			BigDecimal size_mm_b = new BigDecimal(size_mm);
			// Hundredths of a millimetre; anything finer is dropped by intValue.
			int calc_size = size_mm_b.multiply(new BigDecimal(100)).intValue();
			int inch_val;
			switch (digit_num) {
			case 1:
				// Negative sizes subtract 127 instead, so integer division, which truncates toward
				// zero, still rounds away from zero. Zero takes this branch and gives 0.
				inch_val = (calc_size > 0 ? (calc_size + 127) : (calc_size - 127)) / 254;
				inch_sb.append(inch_val);
				// Padding keeps a digit before the point: 1 mm gives (100+127)/254 = 0, so "0"
				// becomes "00" and then "0.0".
				if (inch_sb.length() == 1) {
					inch_sb.insert(0, "0");
				}
				inch_sb.insert(inch_sb.length() - 1, point);
				break;
			case 2:
				// Two digits work in hundredths of an inch: 1 mm gives (1000+127)/254 = 4, so
				// "004" and then "0.04".
				inch_val = (calc_size > 0 ? (calc_size * 10 + 127) : (calc_size * 10 - 127)) / 254;
				inch_sb.append(inch_val);
				if (inch_sb.length() == 1) {
					inch_sb.insert(0, "00");
				} else if (inch_sb.length() == 2) {
					inch_sb.insert(0, "0");
				}
				inch_sb.insert(inch_sb.length() - 2, point);
				break;
			default:
				break;
			}
		} else {
			inch_sb.append("0");
		}
		return new String(inch_sb);
	}
	
	/**
	 * The same conversion, but it rounds up, away from zero: adding 253 before dividing by 254
	 * turns any remainder into one more step. For example, "201" with 1 digit gives
	 * (20100+253)/254 = 80, so "8.0", where convertMM2INCH gives "7.9". An exact "254" gives
	 * (25400+253)/254 = 100, so "10.0", with no extra step.
	 */
	public static String convertMM2INCHRoundUp(String size_mm, int digit_num) {
		String point = ".";
		StringBuilder inch_sb = new StringBuilder();
		if (size_mm != null) {
			BigDecimal size_mm_b = new BigDecimal(size_mm);
			int calc_size = size_mm_b.multiply(new BigDecimal(100)).intValue();
			int inch_val;
			switch (digit_num) {
			case 1:
				inch_val = (calc_size > 0 ? (calc_size + 253) : (calc_size - 253)) / 254;
				inch_sb.append(inch_val);
				if (inch_sb.length() == 1) {
					inch_sb.insert(0, "0");
				}
				inch_sb.insert(inch_sb.length() - 1, point);
				break;
			case 2:
				inch_val = (calc_size > 0 ? (calc_size * 10 + 253) : (calc_size * 10 - 253)) / 254;
				inch_sb.append(inch_val);
				if (inch_sb.length() == 1) {
					inch_sb.insert(0, "00");
				} else if (inch_sb.length() == 2) {
					inch_sb.insert(0, "0");
				}
				inch_sb.insert(inch_sb.length() - 2, point);
				break;
			default:
				break;
			}
		} else {
			inch_sb.append("0");
		}
		return new String(inch_sb);
	}

	/**
	 * Replaces the 914 mm roll width entry on every call, labelled for the current paper region,
	 * so the list holds only one such entry.
	 */
	public List<ScanSettingData> getAllPaperEmptySizeList() {
		// The 914 mm entry is removed and added again, so it always ends up last in the list.
		ScanSettingData roll914 = searchScanSettingData(mAllPaperEmptySizeList,
				MediaSizeName.ROLL_ARCH_36INCH_914MM_WIDTH.toString());
		if (roll914 != null) {
			mAllPaperEmptySizeList.remove(roll914);
		}
		// The region picks only the label: a millimetre label outside "north_america", an inch
		// label inside it.
		if (!"north_america".equals(mPaperSizeType)) {
			mAllPaperEmptySizeList.add(new ScanSettingData(
					MediaSizeName.ROLL_ARCH_36INCH_914MM_WIDTH.toString(),
					R.string.txid_scan_b_originalsize_regular_sz_914mm_width,
					-1));
		} else {
			mAllPaperEmptySizeList.add(new ScanSettingData(
					MediaSizeName.ROLL_ARCH_36INCH_914MM_WIDTH.toString(),
					R.string.txid_scan_b_originalsize_regular_sz_arch_36inch_width,
					-1));
		}
		// Returns the internal list itself, not a copy.
		return mAllPaperEmptySizeList;
	}
	
	/**
	 * Wide-format test: black-and-white drawing among the supported colors, plus A1 or A1
	 * landscape among the supported sizes. It returns false before init fills the lists.
	 */
	public boolean isWideMachine() {
		ScanSettingData drawing = searchScanSettingData(mSupportedColorLabelList,
				R.string.txid_scan_b_originalkind_black_and_white_drawing);
		ScanSettingData a1 = searchScanSettingData(mSupportedOriginalSizeLabelList,
				MediaSizeName.ISO_A1.toString());
		ScanSettingData a1Landscape = searchScanSettingData(mSupportedOriginalSizeLabelList,
				MediaSizeName.ISO_A1_LANDSCAPE.toString());
		if (drawing != null
				&& (a1 != null || a1Landscape != null)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when A2 or A2 landscape is a supported size. With the non-wide tables only A2 landscape
	 * can qualify.
	 */
	public boolean isSupportSizeA2() {
		for (ScanSettingData data : mSupportedOriginalSizeLabelList) {
			String sizeName = data.getResource();
			if (MediaSizeName.ISO_A2.toString().equals(sizeName)
					|| MediaSizeName.ISO_A2_LANDSCAPE.toString().equals(sizeName)) {
				return true;
			}
		}
		return false;
	}
	
	public MaxMinSupported getSupportedCustomHorizontalAdfRange(){
		return mSupportedCustomHorizontalAdfRange;
	}
	
	public MaxMinSupported getSupportedCustomVerticalAdfRange(){
		return mSupportedCustomVerticalAdfRange;
	}

	/**
	 * Compares the selected custom size with the device's minimum ADF size. It returns a message
	 * carrying that minimum when the custom size is smaller, and null when the size fits or a
	 * range or custom field is missing. Long side is compared with long side and short with short,
	 * so orientation does not matter. Unit "inch" formats the minima with convertMM2INCHRoundUp;
	 * any other unit gives whole numbers rounded up.
	 */
	public Message checkAdfRange(String unit) {
		Message msg = null;
		MaxMinSupported horizontal = getSupportedCustomHorizontalAdfRange();
		MaxMinSupported vertical = getSupportedCustomVerticalAdfRange();
		String customSizeName = getCustomSizeName();
		String customSizeX = getCustomSizeXRange();
		String customSizeY = getCustomSizeYRange();
		if (horizontal != null
				&& vertical != null
				&& customSizeName != null
				&& customSizeX != null
				&& customSizeY != null) {
			// Only the minima are used. Each must parse as a double, or Double.valueOf throws
			// NumberFormatException.
			String xMinValue = horizontal.getMinValue();
			String yMinValue = vertical.getMinValue();
			Double supportedX = Double.valueOf(xMinValue);
			Double supportedY = Double.valueOf(yMinValue);
			Double supportedLongSide = Double.valueOf(0), supportedShortSide = Double.valueOf(0);
			// For example, minima of X 148 and Y 105 give a long side of 148 and a short side of
			// 105.
			if (supportedX < supportedY){
				supportedLongSide = supportedY;
				supportedShortSide = supportedX;
			}else{
				supportedLongSide = supportedX;
				supportedShortSide = supportedY;
			}
			
			Double x = Double.valueOf(customSizeX);
			Double y = Double.valueOf(customSizeY);
			Double longSide = Double.valueOf(0), shortSide = Double.valueOf(0);
			if (x < y){
				longSide = y;
				shortSide = x;
			}else{
				longSide = x;
				shortSide = y;
			}
			// Either side falling short is enough, and a side equal to the minimum passes. With
			// the minima above, a custom 100 × 200 has a short side of 100, below 105, so the
			// message is built.
			if (shortSide < supportedShortSide
					|| longSide < supportedLongSide) {
				msg = new Message("msg_scn_scan_size_too_small_use_glass", null);
				
				// Minimum ADF size, oriented like the custom size
				List<String> xRangelist = new ArrayList<String>();
				List<String> yRangelist = new ArrayList<String>();
				// When custom X < Y the minima go into their own X and Y slots; otherwise they are
				// swapped. For example, an X minimum of "128" in inches gives (12800+253)/254 =
				// 51, so "5.1".
				if ("inch".equals(unit)) {
					if (x < y){
						xRangelist.add(convertMM2INCHRoundUp(xMinValue, 1));	
						yRangelist.add(convertMM2INCHRoundUp(yMinValue, 1));
					}else{
						xRangelist.add(convertMM2INCHRoundUp(yMinValue, 1));	
						yRangelist.add(convertMM2INCHRoundUp(xMinValue, 1));
					}
				} else {
					if (x < y){
						// Metric minima are rounded up to whole numbers: "148.5" becomes "149".
						xRangelist.add(String.valueOf((int)Math.ceil(Double.valueOf(xMinValue))));
						yRangelist.add(String.valueOf((int)Math.ceil(Double.valueOf(yMinValue))));
					}else{
						xRangelist.add(String.valueOf((int)Math.ceil(Double.valueOf(yMinValue))));
						yRangelist.add(String.valueOf((int)Math.ceil(Double.valueOf(xMinValue))));
					}
				}
				msg.putAdditionalInfo("original_size_custom_x_range", xRangelist);
				msg.putAdditionalInfo("original_size_custom_y_range", yRangelist);
			}
		}
		return msg;
	}
}
