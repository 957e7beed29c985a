package jp.co.velralio.advop.scanner.resources.common;

import android.graphics.Bitmap;

/**
 * Plain holder with public fields and no checks; every field may be unset.
 */
public class PreviewImageInfo {
	/**.
	 * content type of the preview image.
	 */
	public String contentType;
	
	/**.
	 * rotate of the preview image.
	 */
	public int rotate;
	
	/**.
	 * scale of the preview image.
	 */
	public int scale;
	
	/**.
	 * bitmap data of the preview image.
	 */
	public Bitmap bitmapPreview;
}
