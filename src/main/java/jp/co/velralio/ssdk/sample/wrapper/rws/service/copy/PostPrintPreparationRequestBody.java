/*
 * Builds the JSON body of a print preparation request. Each setter stores a string under a fixed
 * key in a map that starts out empty, and each getter reads that key back. toEntityString encodes
 * the whole map with the shared JSON encoder, and getContentType declares matching UTF-8 JSON, so
 * keys never set are simply absent from the sent body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class PostPrintPreparationRequestBody extends WritableElement implements RequestBody{
	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String KEY_PAPER_TRAY = "paperTray";
	private static final String KEY_PAPER_KIND = "paperKind";
	private static final String KEY_PRINT_COLOR = "printColor";
	private static final String KEY_SINGLE_COLOR = "singleColor";
	private static final String KEY_BLACK_PART_COLOR = "blackPartColor";
	private static final String KEY_SEPARATOR_LINE_COLOR = "separatorLineColor";

	public PostPrintPreparationRequestBody(){
		// Starting from an empty map means a freshly built request encodes as just the fields
		// later set.
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		// Kept in step with toEntityString, which always produces JSON text.
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		String buf;
		try {
			// Encodes every key stored so far, whichever setters were called and in what order.
			buf = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			// An EncodedException is only printed here; the caller still receives a string and
			// sends an empty object.
			e.printStackTrace();
			buf =  "{}";
		}
		return buf;
	}

	public String getPaperTray() {
		return getStringValue(KEY_PAPER_TRAY);
	}

	public void setPaperTray(String value) {
		setStringValue(KEY_PAPER_TRAY, value);
	}

	public String getPaperKind() {
		return getStringValue(KEY_PAPER_KIND);
	}

	public void setPaperKind(String value) {
		setStringValue(KEY_PAPER_KIND, value);
	}

	public String getPrintColor() {
		return getStringValue(KEY_PRINT_COLOR);
	}

	public void setPrintColor(String value) {
		setStringValue(KEY_PRINT_COLOR, value);
	}

	public String getSingleColor(){
		return getStringValue(KEY_SINGLE_COLOR);
	}

	public void setSingleColor(String value) {
		setStringValue(KEY_SINGLE_COLOR, value);
	}

	public String getBlackPartColor(){
		return getStringValue(KEY_BLACK_PART_COLOR);
	}

	public void setBlackPartColor(String value) {
		setStringValue(KEY_BLACK_PART_COLOR, value);
	}
	public String getSeparatorLineColor(){
		return getStringValue(KEY_SEPARATOR_LINE_COLOR);
	}

	public void setSeparatorLineColor(String value) {
		setStringValue(KEY_SEPARATOR_LINE_COLOR, value);
	}
}
