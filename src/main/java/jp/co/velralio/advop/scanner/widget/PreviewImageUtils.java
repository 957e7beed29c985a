package jp.co.velralio.advop.scanner.widget;

import android.graphics.Bitmap;

/**
 * Image helpers for the preview.
 */
public class PreviewImageUtils {

  /**
   * Returns the bitmap scaled by the given factor. When shrinking, each result pixel is the
   * average of the source pixels it covers, so thin lines fade instead of vanishing.
   */
  public static Bitmap createScaledBitmap2(Bitmap src, float scale) {
    int sw = src.getWidth();
    int sh = src.getHeight();
    // Rounded, then kept at least 1. For example, 101 px at scale 0.5 gives round(50.5) = 51, and
    // a tiny scale still gives a 1 px bitmap.
    int dw = Math.max(1, Math.round(sw * scale));
    int dh = Math.max(1, Math.round(sh * scale));
    if (scale >= 1) {
      return Bitmap.createScaledBitmap(src, dw, dh, true);
    }
    int[] in = new int[sw * sh];
    src.getPixels(in, 0, sw, 0, 0, sw, sh);
    int[] out = new int[dw * dh];
    for (int y = 0; y < dh; y++) {
      int y0 = y * sh / dh;
      // Each output row covers source rows y0 up to but not including y1, and at least one row.
      // For example, 5 rows into 2 gives the blocks 0..2 and 2..5.
      int y1 = Math.max(y0 + 1, (y + 1) * sh / dh);
      for (int x = 0; x < dw; x++) {
        int x0 = x * sw / dw;
        int x1 = Math.max(x0 + 1, (x + 1) * sw / dw);
        long a = 0, r = 0, g = 0, b = 0;
        for (int yy = y0; yy < y1; yy++) {
          for (int xx = x0; xx < x1; xx++) {
            int c = in[yy * sw + xx];
            // The unsigned shift keeps alpha in 0..255. A signed shift would make alpha above 127
            // negative and spoil the sum.
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
          }
        }
        // Never 0, because both spans are at least 1.
        int n = (x1 - x0) * (y1 - y0);
        out[y * dw + x] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
      }
    }
    return Bitmap.createBitmap(out, dw, dh, Bitmap.Config.ARGB_8888);
  }
}
