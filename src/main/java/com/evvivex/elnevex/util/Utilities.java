/*
 * Gathers static helpers for launcher icons, device checks, resource lookup by name and package
 * queries. Icon work funnels through createIconBitmap, which lazily sizes icons from a dimension
 * resource in initialize and draws onto one shared static Canvas. Each method that draws on that
 * canvas or uses the shared paints and bounds locks on it. normalizeBitmap and ensureIconSize fall
 * back to createIconBitmap, and composeIcon combines scaleDrawable and scaleBitmap to mask one
 * image by another. The other helpers read a system config file once and cache the answer, read an
 * asset file, and query installed packages.
 */
package com.evvivex.elnevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.sms.DialogCustom;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class Utilities {
	private static final String TAG = "Launcher.Utilities";

	/**
	 * Asset file name read by readLcFile.
	 */
	private static final String LC_FILE_NAME = "lc.txt";

	/**
	 * All four sizes start at -1 as a not-yet-initialized marker. initialize sets them to the same
	 * dimension value, and the locked methods test iconWidth against -1 to decide whether to call
	 * it.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	private static int contentWidth = -1;
	private static int contentHeight = -1;

	/**
	 * Shared paints and a scratch bounds rect, configured in initialize and used only while
	 * holding the sCanvas lock.
	 */
	private static final Paint blurPaint = new Paint();
	private static final Paint highlightPaint = new Paint();
	private static final Paint shadowPaint = new Paint();
	private static final Paint disabledPaint = new Paint();
	private static final Rect oldBounds = new Rect();
	private static final Canvas sCanvas = new Canvas();
	static {
		// The draw filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every draw through the
		// shared canvas, so scaled icons are filtered.
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
	}

	/**
	 * Crops or rescales a bitmap to the icon content size.
	 * 
	 * @param source
	 * @param context
	 * @return
	 */
	public static Bitmap normalizeBitmap(Bitmap source, Context context) {
		// The target size comes from the shared content size, which initialize must already have
		// set.
		int targetWidth = contentWidth;
		int targetHeight = contentHeight;
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = null;
		// When both sides are larger, the centered target region is cropped; for example, a 100x80
		// source with a target of 72 gives origin (14, 4). Any other mismatch is redrawn by
		// createIconBitmap, which scales down or centers the image. An exact match returns the
		// source unchanged.
		if (width > targetWidth && height > targetHeight) {
			result = Bitmap.createBitmap(source, (width - targetWidth) / 2,
					(height - targetHeight) / 2, targetWidth, targetHeight);
			source = result;
		} else if (width != targetWidth || height != targetHeight) {
			result = createIconBitmap(new BitmapDrawable(source), context);
		}
		if (result != null) {
			return result;
		}
		return source;
	}

	/**
	 * Non-dock variant, producing a bitmap of the content size.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		return createIconBitmap(icon, context, false);
	}

	public static Bitmap createIconBitmap(Drawable icon, Context context,
			boolean dock) {
		// The lock guards the shared canvas, paints, bounds rect and size fields; initialize runs
		// here on first use.
		synchronized (sCanvas) { // we share the statics :-(
			if (iconWidth == -1) {
				initialize(context);
			}

			int newIconWidth = iconWidth;
			int newIconHeight = iconHeight;
			// Dock icons double both the icon box and, below, the bitmap size.
			if (dock) {
				newIconWidth *= 2;
				newIconHeight *= 2;
			}

			// A PaintDrawable is told to report the box size as its intrinsic size, so it fills
			// the box. A BitmapDrawable with no density gets the display density, so its intrinsic
			// size is scaled for the screen.
			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(newIconWidth);
				painter.setIntrinsicHeight(newIconHeight);
			} else if (icon instanceof BitmapDrawable) {
				// Ensure the bitmap has a density.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
					bitmapDrawable.setTargetDensity(context.getResources()
							.getDisplayMetrics());

				}
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();

			// Larger sources are fitted while keeping their aspect ratio: a 72x72 box with a
			// 144x96 source gives a ratio of 1.5 and a new height of 48, keeping the width at 72.
			// Square sources keep the full box. Smaller sources, or those with no intrinsic size,
			// are drawn at the full box size.
			if (sourceWidth > 0 && sourceHeight > 0) {
				// There are intrinsic sizes.
				if (newIconWidth < sourceWidth || newIconHeight < sourceHeight) {
					// It's too big, scale it down.
					final float ratio = (float) sourceWidth / sourceHeight;
					if (sourceWidth > sourceHeight) {
						newIconHeight = (int) (newIconWidth / ratio);
					} else if (sourceHeight > sourceWidth) {
						newIconWidth = (int) (newIconHeight * ratio);
					}
				}
			}

			// initialize sets content size equal to icon size, so the icon fills the bitmap unless
			// the fit above shrank one side.
			int textureWidth = contentWidth;
			int textureHeight = contentHeight;
			if (dock) {
				textureWidth = contentWidth * 2;
				textureHeight = contentHeight * 2;
			}
			final Bitmap bitmap = Bitmap.createBitmap(textureWidth,
					textureHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;
			canvas.setBitmap(bitmap);

			// These are centering offsets; a 72x48 icon in a 72x72 bitmap gets a top offset of 12.
			final int left = (textureWidth - newIconWidth) / 2;
			final int top = (textureHeight - newIconHeight) / 2;

			// Bounds are saved and restored so the caller's drawable keeps its own layout bounds
			// after drawing.
			oldBounds.set(icon.getBounds());
			icon.setBounds(left, top, left + newIconWidth, top + newIconHeight);
			icon.draw(canvas);
			icon.setBounds(oldBounds);
			// Detaching the bitmap leaves the shared canvas holding no reference for the next
			// caller.
			canvas.setBitmap(null);

			return bitmap;
		}
	}

	/**
	 * Clears the target canvas, then draws a blurred alpha mask of the bitmap. It uses
	 * highlightPaint when simples is true and shadowPaint otherwise. initialize must have run
	 * first, because it configures those paints.
	 */
	static void drawBitmapShadow(Canvas canvas, int drawOffsetX,
			int drawOffsetY, boolean simples, Bitmap bitmap) {
		synchronized (sCanvas) { // we share the statics :-(
			if (iconWidth == -1)
				throw new RuntimeException(
						"Assertion failed: Utilities not initialized");
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			final int[] blurOffset = new int[2];
			final Bitmap blurMask = bitmap.extractAlpha(blurPaint,
					blurOffset);

			// The mask is centered in a drawOffsetX by drawOffsetY area; for example, an area 100
			// wide with a 72-wide bitmap gives 14. blurOffset then shifts it by the offset
			// extractAlpha reports for the blurred mask.
			int offsetWidth = (drawOffsetX - bitmap.getWidth()) / 2;
			int offsetHeight = (drawOffsetY - bitmap.getHeight()) / 2;
			canvas.drawBitmap(blurMask, offsetWidth + blurOffset[0],
					offsetHeight + blurOffset[1], simples ? highlightPaint
							: shadowPaint);

			// The extracted mask is a temporary bitmap and is recycled once drawn.
			blurMask.recycle();
		}
	}

	static Bitmap ensureIconSize(Bitmap source, Context context) {
		synchronized (sCanvas) { // we share the statics :-(
			if (iconWidth == -1)
				initialize(context);
			// A size mismatch is redrawn by createIconBitmap, which takes the same lock again;
			// Java monitors are reentrant, so this does not block.
			if (source.getWidth() != iconWidth
					|| source.getHeight() != iconHeight) {
				source = createIconBitmap(new BitmapDrawable(source), context);
			}
			return source;
		}
	}

	static Bitmap createDisabledIcon(Bitmap source, Context context) {
		synchronized (sCanvas) { // we share the statics :-(
			if (iconWidth == -1) {
				initialize(context);
			}
			final Bitmap dest = Bitmap.createBitmap(source.getWidth(),
					source.getHeight(), Bitmap.Config.ARGB_8888);

			final Canvas canvas = sCanvas;
			canvas.setBitmap(dest);
			// disabledPaint cuts saturation to 0.2 and draws at alpha 0x88, giving a faded copy
			// the same size as the source.
			canvas.drawBitmap(source, 0, 0, disabledPaint);
			canvas.setBitmap(null);

			return dest;
		}
	}

	/**
	 * Only called by methods already holding the sCanvas lock. The blur radius is 5 multiplied by
	 * display density; for example, density 2 gives 10 pixels.
	 */
	private static void initialize(Context context) {
		final Resources resources = context.getResources();
		final float density = resources.getDisplayMetrics().density;
		iconWidth = iconHeight = (int) resources
				.getDimension(R.dimen.app_icon_size_old);
		contentWidth = contentHeight = iconWidth;
		blurPaint.setMaskFilter(new BlurMaskFilter(density * 5.0f,
				BlurMaskFilter.Blur.NORMAL));
		highlightPaint.setColor(0xFFFFC300);
		shadowPaint.setColor(0xFFFF8E00);
		final ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0.2f);
		disabledPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		disabledPaint.setAlpha(0x88);
	}

	/**
	 * Returns -1 until some icon method has triggered initialize.
	 */
	public static int getIconSize() {
		return iconWidth;
	}

	/**
	 * For n of at least 1, returns the smallest power of two that is at least n. Example: n=5
	 * gives half=2, the fill makes 3, power=4, which differs from 5, so the result is 8. For n=8,
	 * half=4 fills to 7, power=8 equals n, and 8 is returned.
	 */
	static int nextPowerOfTwo(int n) {
		int half = n >> 1;
		int bit;
		// find the highest set bit of n / 2, then fill every bit below it
		for (bit = 0x08000000; bit != 0 && (half & bit) == 0; bit >>= 1) {
		}
		for (; bit != 0; bit >>= 1) {
			half |= bit;
		}
		int power = half + 1;
		return power != n ? power << 1 : power;
	}

	static int nextRandomId() {
		// Return a random number between 0x00000000 and 0x00ffffff
		Random r = new Random(System.currentTimeMillis());
		return r.nextInt(0x01000000);
	}

	static int[] presetColors = new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff };

	static int colorIndex = 0;

	/**
	 * Returns dxValue when isDxRom finds the matching system config, otherwise launcherValue.
	 */
	public static int selectForDevice(int launcherValue, int dxValue) {

		if (!isDxRom())
			return launcherValue;
		else
			return dxValue;

	}

	/**
	 * Null means not yet read; once the file parses, the Boolean result is kept for the rest of
	 * the process.
	 */
	private static Boolean dxConfigCached = null;

	public static boolean isDxRom() {
		if (dxConfigCached == null) {
			try {
				File file = new File("/system/etc/dianxin_config.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				Document d = builder.parse(file);
				dxConfigCached = readDxFlag(d.getDocumentElement(), "version",
						false);
			} catch (Exception ex) {
				// A missing or unparsable file returns false without caching, so the next call
				// reads the file again.
				return false;
			}
		}
		return dxConfigCached;
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			return pi.versionCode;
		} catch (Exception ex) {
			// -1 signals that the package info could not be read.
			return -1;
		}
	}

	/**
	 * read the dx config flag.
	 * */
	private static boolean readDxFlag(Element e, String deviceType, boolean b) {
		// Only the first element with the given tag name anywhere under e is checked. The result
		// is true when its value attribute starts with either fixed prefix, otherwise the fallback
		// b.
		NodeList list = e.getElementsByTagName(deviceType);
		if (list != null && list.getLength() > 0) {
			Element item = (Element) list.item(0);
			String attr = item.getAttribute("value");
			if (attr != null && (attr.startsWith("DXROM") || attr.startsWith("DXSimple"))) {
				return true;
			}
		}
		return b;
	}

	public static String readLcFile(Context context) {
		String lc = "";
		// A missing asset leaves the empty string. An empty file makes readLine return null, which
		// has already been stored in lc when trim throws, so null is returned.
		try (InputStreamReader in = new InputStreamReader(context.getResources().getAssets().open(LC_FILE_NAME))) {
			BufferedReader bufreader = new BufferedReader(in);
			lc = bufreader.readLine();
			lc = lc.trim();
		} catch (Exception e) {
		}
		return lc;
	}

	private static Bitmap blankBitmap = null;

	/**
	 * Only the first call's width and height matter; later calls get the same cached
	 * half-transparent black bitmap, whatever size they ask for.
	 */
	public static Bitmap getBlankBitmap(int width, int height) {
		if (blankBitmap == null) {
			blankBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			blankBitmap.eraseColor(Color.argb(125, 0, 0, 0));
		}
		return blankBitmap;
	}

	public static boolean isFeatureDisabled() {
		// Always false, so both resolve methods always go on to the resource lookup.
		return false;
	}

	public static Drawable resolveDrawable(String name, Drawable defaultValue,
			Context context) {
		if (isFeatureDisabled()) {
			return defaultValue;
		}

		Drawable ret = null;
		// Dots become underscores to form a resource name, so a.b.c is looked up as a_b_c. A name
		// with no matching drawable yields null, not defaultValue.
		String checkName = name.replace(".", "_");

		if (ret == null) {
			ret = Utilities.loadDrawableByName(context, checkName);
		}
		return ret;
	}

	public static Bitmap resolveBitmap(String name, Context context) {
		if (isFeatureDisabled()) {
			return null;
		}

		Bitmap ret = null;
		// Same name mapping as resolveDrawable; an unmatched name yields null.
		String checkName = name.replace(".", "_");

		if (ret == null) {
			ret = loadBitmapByName(context, checkName);
		}
		return ret;
	}

	public static Drawable loadDrawableByName(Context context, String name) {
		Drawable ret = null;
		try {
			int value = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when this package has no drawable of that name, which leaves
			// the result null.
			if (value != 0)
				ret = context.getResources().getDrawable(value);
		} catch (Resources.NotFoundException e) {
			ret = null; // ok, not exist
		}

		return ret;
	}

	public static Bitmap loadBitmapByName(Context context, String name) {
		Bitmap ret = null;
		try {
			int value = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			// Same lookup as loadDrawableByName, but decodes a Bitmap instead of building a
			// Drawable.
			if (value != 0)
				ret = BitmapFactory.decodeResource(context.getResources(),
						value);
		} catch (Resources.NotFoundException e) {
			ret = null; // ok, not exist
		}

		return ret;
	}

	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the framework's internal status_bar_height resource id by reflection, then
			// resolves it to pixels. Any failure prints the stack trace and returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Draws icon, scaled to the target size, into a new bitmap. Then draws bm, scaled to the same
	 * size, with SRC_IN, so bm shows only where icon has pixels, taking icon's alpha.
	 */
	public static Bitmap composeIcon(Context context, Drawable icon, Bitmap bm,
			int targetWidth, int targetHeight) {
		synchronized (sCanvas) { // we share the statics :-(
			Drawable mMaskDrawable = scaleDrawable(icon, targetWidth, targetHeight);
			Paint paint = new Paint();
			Bitmap mDefault = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;
			canvas.setBitmap(mDefault);
			// bm ends up recycled either way: scaleBitmap recycles it when it makes a copy, and
			// the bitmap it returns is recycled below. Callers must not use bm afterwards.
			Bitmap smallLogoOld = Utilities.scaleBitmap(bm, targetWidth,
					targetHeight);
			oldBounds.set(mMaskDrawable.getBounds());
			mMaskDrawable.setBounds(0, 0, targetWidth, targetHeight);
			mMaskDrawable.draw(canvas);
			mMaskDrawable.setBounds(oldBounds);
			Rect rect = null;
			rect = new Rect(0, 0, smallLogoOld.getWidth(), smallLogoOld.getHeight());
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(smallLogoOld, rect, rect, paint);
			canvas.setBitmap(null);
			smallLogoOld.recycle();
			return mDefault;
		}
	}

	/**
	 * Recycles source unless createBitmap gave it back (an immutable source already at the target
	 * size). Callers must use only the returned bitmap.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int targetWidth,
			int targetHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio is not kept; 144x96 to 72x72 gives
		// factors of 0.5 and 0.75.
		float scaleWidth = ((float) targetWidth / width);
		float scaleHeight = ((float) targetHeight / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height,
				matrix, true);
		if (result != source)
			source.recycle();
		return result;
	}

	/**
	 * Returns d itself when its intrinsic size already matches. Otherwise it rasterizes d at its
	 * intrinsic size, scales that to w by h, and wraps the result in a new BitmapDrawable. d needs
	 * a positive intrinsic size for the bitmap to be created.
	 */
	static Drawable scaleDrawable(Drawable d, int w, int h) {
		int oldIconWidth = d.getIntrinsicWidth();
		int oldIconHeight = d.getIntrinsicHeight();
		if (oldIconWidth != w || oldIconHeight != h) {
			Bitmap oldIconBitmap = drawableToBitmap(d);
			Matrix matrix = new Matrix();
			matrix.postScale(((float) w) / oldIconWidth,
					((float) h) / oldIconHeight);
			Bitmap scaled = Bitmap.createBitmap(oldIconBitmap, 0, 0,
					oldIconWidth, oldIconHeight, matrix, true);
			oldIconBitmap.recycle();
			d = new BitmapDrawable(scaled);
		}
		return d;
	}

	static Bitmap drawableToBitmap(Drawable d) {
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();
		// RGB_565 is used only for opaque drawables; anything translucent needs ARGB_8888 to keep
		// alpha. d's bounds are left at its intrinsic size afterwards.
		Bitmap bitmap = Bitmap.createBitmap(width, height, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, width, height);
		d.draw(canvas);
		return bitmap;
	}

	/**
	 * judge the package is installed not.
	 * */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		ApplicationInfo appInfo = null;

		// Null or empty names return false without querying; otherwise the package counts as
		// installed when getApplicationInfo finds it.
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			appInfo = null;
		}

		if (appInfo == null) {
			return false;
		}
		return true;
	}

	/**
	 * judge the tts is installed not.
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public static boolean hasTtsPackage(Context context) {
		// Scans the full installed-package list on every call for one fixed package name.
		List<PackageInfo> mInstalledPackInfos = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < mInstalledPackInfos.size(); i++) {
			if (mInstalledPackInfos.get(i).packageName.equals("com.iflytek.tts")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * start the web broswer to download the tts.
	 * */
	@SuppressWarnings("deprecation")
	public static void showDownloadTtsDialog(final Activity activity) {
		// Only the positive button acts, opening a fixed download address in a viewer through a
		// VIEW intent; other buttons do nothing here.
		DialogCustom customDialog = new DialogCustom(activity);
		customDialog.showTitle(activity.getString(R.string.download_confirm_title));
		customDialog.showContent(activity.getString(R.string.download_confirm_msg));
		customDialog.setConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Uri mUri = Uri.parse("http://www.downloads.example/app/tts.apk ");
					Intent mIntent = new Intent("android.intent.action.VIEW",
							mUri);
					activity.startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		});
		customDialog.show();
	}
}
