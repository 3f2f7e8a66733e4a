/*
 * Bitmap resizing and conversion helpers. scaleBitmapWithMode turns a mode and the two aspect
 * ratios into an output size, then scales with a Matrix kept in a single static slot that one
 * caller at a time borrows. resizeBitmapWithConfig instead draws the source into a new bitmap of
 * exactly the requested size. Both can recycle their input, so callers that ask for this must not
 * use the source afterwards.
 */
package com.ixdazo.app.booster.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixdazo.app.booster.config.DebugConfig;

public class BitmapUtils {
	private final static boolean LOG_ENABLED = DebugConfig.DEBUG;

	// Reused scale matrix, taken out while in use
	private volatile static Matrix sharedMatrix;

	public static Bitmap scaleBitmap(Bitmap bitmap, boolean recycle, int width, int height) {
		// Mode 0 stretches to exactly width by height, ignoring aspect ratio.
		return scaleBitmapWithMode(bitmap, recycle, width, height, 0);
	}

	/*
	 * mode: 0 stretch, 1 keep ratio and fit inside, 2 keep ratio and fill width,
	 * 3 keep ratio and fill height, 4 keep ratio and fill both sides
	 */
	public static Bitmap scaleBitmapWithMode(Bitmap bitmap, boolean recycle, int width, int height, int mode) {
		// The input bitmap itself is returned when it already has the requested size, and recycle
		// is then ignored.
		Bitmap tempBitmap = bitmap;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (width != bw || height != bh) {
			int effectiveMode = mode;

			// Worked example for a 200x100 bitmap (ratio 2) into 100x100 (ratio 1): mode 1 gives
			// 100x50, mode 2 gives 100x50, mode 3 gives 200x100, and mode 4 resolves to 3 because
			// the bitmap is wider.
			float br = ((float) bw) / ((float) bh);
			float rr = ((float) width) / ((float) height);

			// Recalculate mode
			if (isNearZero(br - rr)) {
				// Ratio keys stay
				effectiveMode = 0;
			}

			if (4 == effectiveMode) {
				// Fill height if the bitmap is wider than the render, else fill width
				if (br > rr) {
					effectiveMode = 3;
				} else {
					effectiveMode = 2;
				}
			}

			final float fbw; // final bitmap width
			final float fbh; // final bitmap height
			switch (effectiveMode) {
			case 1:
				// Keep ratio of the image, fit inside the render
				if (br > rr) {
					fbw = width;
					fbh = fbw / br;
				} else {
					fbh = height;
					fbw = fbh * br;
				}
				break;
			case 2:
				// Keep ratio of the image, fill width of the render
				fbw = width;
				fbh = fbw / br;
				break;
			case 3:
				// Keep ratio of the image, fill height of the render
				fbh = height;
				fbw = fbh * br;
				break;
			case 4:
				// Mode 4 is always rewritten to 2 or 3 above, so this case only guards that step.
				throw new RuntimeException("fill both should be resolved to fill width / height");
			// Mode 0, ratios within isNearZero's tolerance, and any unknown mode value all stretch
			// to width by height.
			default:
				// The ratio stays unchanged or just render mode doesn't
				// generate different result
				fbw = width;
				fbh = height;
				break;
			}

			// Scale factors are relative to the source size; in the example, mode 1 gives sw = sh
			// = 0.5.
			final float sw = fbw / bw;
			final float sh = fbh / bh;

			if (LOG_ENABLED) {
				final StringBuilder b = new StringBuilder();
				b.append("of=").append(mode).append('\t');
				b.append("f=").append(effectiveMode).append(",\t");
				b.append("w=").append(width).append(",\t");
				b.append("h=").append(height).append(",\t");
				b.append("bw=").append(bw).append(",\t");
				b.append("bh=").append(bh).append(",\t");
				b.append("tw=").append(fbw).append(",\t");
				b.append("th=").append(fbh).append(",\t");
				b.append("sw=").append(sw).append(",\t");
				b.append("sh=").append(sh).append(",\t");
				b.append("kr=").append(isNearZero(sh/sw - 1.0f));
				Log.i("BitmapUtils", b.toString());
			}

			Matrix m = null;
			// The matrix is taken out of the shared slot and the slot is emptied under the class
			// lock, so two threads never scale with the same instance; a thread that finds the
			// slot empty makes its own matrix.
			synchronized (BitmapUtils.class){
				m = sharedMatrix;
				sharedMatrix = null;
			}
			
			if (m == null){
				m = new Matrix();
			}
			m.setScale(sw, sh);
			final Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, true);
			synchronized (BitmapUtils.class){
				// Only one matrix is put back; if another thread refilled the slot first, this one
				// is dropped.
				if (sharedMatrix == null){
					sharedMatrix = m;
				}
			}
						
			// Immutable inputs are never recycled here, even when recycle is true.
			if (recycle && bitmap.isMutable()) {
				bitmap.recycle();
			}

			tempBitmap = target;
			if (LOG_ENABLED) {
				Log.i("BitmapUtils", "zoom: inWidth=" + bw + ", inHeight=" + bh + ", outWidth=" + tempBitmap.getWidth() + ", outHeight="
						+ tempBitmap.getHeight());
			}
		} else {
			if (LOG_ENABLED) {
				Log.i("BitmapUtils", "Bitmap: " + bitmap + " is already required size: w=" + width + ", h=" + height);
			}
		}
		return tempBitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Needs a drawable with a positive intrinsic width and height, since Bitmap.createBitmap
		// rejects sizes of zero or less.
		return drawableToBitmapSized(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	public static Bitmap drawableToBitmapSized(Drawable drawable, int width, int height) {
		// Opaque drawables get the 16-bit RGB_565 config; anything else gets ARGB_8888 to keep
		// alpha. setBounds changes the drawable's own bounds, which stay changed after the call.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h, boolean sourceIsDead) {
		return resizeBitmapWithConfig(bitmap, w, h, Config.ARGB_8888, sourceIsDead);
	}

	public static Bitmap resizeBitmapWithConfig(Bitmap bitmap, int w, int h, Config config, boolean sourceIsDead) {
		if (bitmap == null) {
			return null;
		}
		// Draws the whole source into the w by h target with bitmap filtering on, so the aspect
		// ratio is not kept; the density is copied so the result keeps the source's scale.
		final Bitmap nb = Bitmap.createBitmap(w, h, config);
		if (nb == null) {
			return null;
		}
		nb.setDensity(bitmap.getDensity());
		Canvas canvas = new Canvas(nb);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		final Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect dest = new Rect(0, 0, w, h);
		canvas.drawBitmap(bitmap, source, dest, null);
		// Unlike scaleBitmapWithMode, this recycles the input without checking whether it is
		// mutable.
		if (sourceIsDead) {
			bitmap.recycle();
		}
		return nb;
	}

	public static int toOpaqueColor(int color) {
		// The input alpha is not read. Each channel is scaled by 1 minus the fixed alpha 0x1F/255
		// (about 0.878) and rounded, and the result is fully opaque: red 200 becomes 200 × 0.878 +
		// 0.5, truncated to 176.
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		float a = Color.alpha(0x1F000000) / 255f;
		float ta = 1 - a;
		return Color.argb(255, (int) (r * ta + 0.5), (int) (g * ta + 0.5), (int) (b * ta + 0.5));
	}

	static boolean isNearZero(final float f) {
		// Open interval of ±0.0001: a 1920x1080 bitmap and a 16x9 target both have ratio
		// 1.7777778f, so their difference counts as zero.
		final double eps = 0.0001;
		return f > -eps && f < eps;
	}
}
