/*
 * Static helpers shared across the app, with no instance state: null-tolerant stream closing and
 * file copying, saving or copying images into the public Pictures folder and handing them to the
 * media scanner, Matrix and RectF geometry, screen and system-bar sizes, analytics and purchase
 * tracking, intents for sharing, email, browser and store, plural-form choice, and 2D vector math
 * on two-element double arrays. The short gallery overloads build a name from the app label plus
 * an MD5 of the current millisecond, then call the overload that takes a folder and file name.
 * Most methods catch their own failures and signal them through a return value such as null, false
 * or an empty result.
 */
package com.belderix.collages.utils;

import static android.graphics.Matrix.MSCALE_X;
import static android.graphics.Matrix.MSKEW_X;
import static android.graphics.Matrix.MSKEW_Y;
import static android.graphics.Matrix.MTRANS_X;
import static android.graphics.Matrix.MTRANS_Y;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.belderix.collages.R;
import com.belderix.collages.api.errors.HandledException;
import com.belderix.collages.api.invokers.PurchaseTrackInvoker;
import com.belderix.collages.api.invokers.PurchaseTrackListenr;
import com.belderix.collages.utils.biling.Base64;
import com.belderix.collages.utils.biling.Base64DecoderException;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Deprecation warnings are suppressed for the whole class because several methods use deprecated
 * platform APIs such as getDefaultDisplay, Display.getMetrics and PackageInfo.versionCode.
 */
@SuppressWarnings("deprecation")
public class Utils {

	/**
	 * Decodes with the app's own Base64 class and builds the String with the platform default
	 * charset; malformed input prints a stack trace and yields null instead of throwing.
	 */
	public static final String base64Decode(String str) {
		String result = null;

		try {
			byte[] arr = Base64.decode(str);
			result = new String(arr);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Ignores a null stream and swallows any Throwable from close, so it can run from finally
	 * blocks and error paths without hiding the first exception.
	 */
	public static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flush and close each have their own try, so a failed flush still lets close run.
	 */
	public static void closeStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.flush();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies a file in 1 KB chunks and reports the outcome as a boolean instead of throwing. If
	 * opening either stream fails, the input is closed if it was opened and false is returned;
	 * otherwise both streams are closed in finally, output first so it is flushed.
	 */
	public static boolean copy(String src, String dst) {
		final int BUFFER_SIZE = 1024;
		boolean ok = false;
		InputStream input = null;
		OutputStream output;
		try {
			input = new FileInputStream(src);
			output = new FileOutputStream(dst);
		} catch (Throwable e) {
			e.printStackTrace();
			closeStream(input);
			return false;
		}
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// The loop stops as soon as read returns 0 or -1.
			while ((read = input.read(buffer)) > 0) {
				output.write(buffer, 0, read);
			}
			ok = true;
		} catch (Throwable e) {
			e.printStackTrace();
			ok = false;
		} finally {
			closeStream(output);
			closeStream(input);
		}
		return ok;
	}

	/**
	 * IOException from opening the asset or the target, or from copying, reaches the caller, while
	 * close failures are only logged through ELog so they cannot replace it. The null listener
	 * means IoUtils reports no progress.
	 */
	public static void copyAssetToFile(String assetpath, String outpath, Context ctx)
			throws IOException {

		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = ctx.getResources().getAssets().open(assetpath);
			outputStream = new FileOutputStream(outpath);
			IoUtils.copyStream(inputStream, outputStream, null);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
					ELog.e(e);
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable e) {
					ELog.e(e);
				}
			}
		}
	}

	public static File copyImageToGallery(Bitmap bitmap, Context ctx) {
		String folderName = getApplicationName(ctx);
		String fileName = "IMG_" + md5("" + System.currentTimeMillis()) + ".jpg";
		return saveImageToGallery(folderName, fileName, bitmap, ctx);
	}

	public static File copyImageToGallery(String url, Context ctx) {
		String folderName = getApplicationName(ctx);
		String fileName = "IMG_" + md5("" + System.currentTimeMillis()) + ".jpg";
		url = url.replaceAll("file://", "");

		return copyImageToGallery(folderName, fileName, url, ctx);
	}

	/**
	 * Copies src to Pictures/<folderName>/<fileName> on shared external storage and asks the media
	 * scanner to index it so gallery apps list it. The File is returned whatever copy reported;
	 * only thrown exceptions are logged through HandledException.
	 */
	public static File copyImageToGallery(String folderName, String fileName, String src,
			Context context) {

		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(path, folderName + "/" + fileName);

		try {
			// mkdirs creates any missing folder levels; its result is ignored because the folder
			// may already exist.
			file.getParentFile().mkdirs();

			copy(src, file.getAbsolutePath());

			// With null MIME types and a null callback the scan runs in the background and nothing
			// is told when it ends.
			MediaScannerConnection.scanFile(context, new String[]{
					file.toString()
			}, null, null);
		} catch (Throwable e) {
			e.printStackTrace();
			HandledException.logHandled("Share - image not saved to gallery. folderName=" + path
					+ " fileName=" + fileName + " url=" + src, null, e);
		}
		return file;
	}

	/**
	 * Runs the path-based copy on a new thread so file IO stays off the caller's thread; nothing
	 * reports completion or failure back.
	 */
	public static void copyImageToGalleryAsync(final String url, final Context ctx) {
		new Thread() {
			@Override
			public void run() {
				String folderName = getApplicationName(ctx);
				String fileName = "IMG_" + md5("" + System.currentTimeMillis()) + ".png";
				final String img = url.replaceAll("file://", "");
				Utils.copyImageToGallery(folderName, fileName, img, ctx);
			}
		}.start();
	}

	/**
	 * Builds a 1x1 ARGB_8888 bitmap of one color. The CLEAR pass first makes every pixel
	 * transparent, so the following default source-over draw leaves exactly the given color, alpha
	 * included.
	 */
	public static Bitmap createBitmapColor(int color) {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
		Canvas c = new Canvas(bmp);

		c.drawColor(color, android.graphics.PorterDuff.Mode.CLEAR);
		c.drawColor(color);
		return bmp;
	}

	/**
	 * Converts density-independent pixels using the display density; at density 2.0, 20dp gives
	 * 40px.
	 */
	public static float dpToPx(float dp, Context ctx) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Only on API 23 and newer, draws an already stroked path twice more with dash effects laid
	 * over the paint's own effect, then puts the paint's original effect back. Dash intervals
	 * {1,0} and {5,0} have zero-length gaps, so the stroke stays continuous while the path is cut
	 * into segments.
	 */
	public static void drawPathFix(Canvas canvas, Path mPath, Paint paint) {

		// Every early return below draws nothing, so the caller always draws the path itself; this
		// method only adds extra passes.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.M) {
			return;
		}

		if (canvas == null || mPath == null || paint == null) {
			return;
		}

		// FILL_AND_STROKE paints are skipped as well as FILL, since only STROKE passes.
		if (paint.getStyle() != Style.STROKE) {
			return;
		}

		if (paint.getStrokeWidth() <= 0) {
			return;
		}

		if (paint.getPathEffect() instanceof ComposePathEffect) {
			return;
		}

		PathEffect mainPathEffect = paint.getPathEffect();
		PathEffect gap = new DashPathEffect(new float[]{
				1, 0
		}, 0);
		// ComposePathEffect applies the inner (original) effect first and the dash effect second.
		paint.setPathEffect(mainPathEffect == null ? gap : new ComposePathEffect(gap,
				mainPathEffect));
		canvas.drawPath(mPath, paint);

		gap = new DashPathEffect(new float[]{
				5, 0
		}, 0);
		paint.setPathEffect(mainPathEffect == null ? gap : new ComposePathEffect(gap,
				mainPathEffect));
		canvas.drawPath(mPath, paint);
		// Restores the caller's effect because the paint object is shared with the caller.
		paint.setPathEffect(mainPathEffect);
	}

	/**
	 * Returns the app label from the package manager, or "(unknown)" when this package's own info
	 * cannot be found.
	 */
	public static final String getApplicationName(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
		}
		final String applicationName = (String) (applicationInfo != null ? packageManager
				.getApplicationLabel(applicationInfo) : "(unknown)");
		return applicationName;
	}

	/**
	 * Returns versionName, or the fallback literal when lookup fails; versionName itself may be
	 * null.
	 */
	public static String getApplicationVersion(Context ctx) {
		String result = "uncnown";

		try {
			result = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns -1 when this package's info cannot be found.
	 */
	public static int getApplicationVersionCode(Context ctx) {
		int result = -1;
		try {
			result = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the full physical screen size in pixels, system bars included, as a Rect at 0,0. It
	 * starts from DisplayMetrics, then on API 14 to 16 calls getRawWidth and getRawHeight by
	 * reflection and on API 17 and newer calls getRealSize; any reflection failure leaves the
	 * metric values in place.
	 */
	public static Rect getDisplaySize(Context ctx) {
		WindowManager w;
		// An Activity's own window manager is used when available, otherwise the system service.
		if (ctx instanceof Activity) {
			w = ((Activity) ctx).getWindowManager();
		} else {
			w = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		}
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
				heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
			} catch (Exception ignored) {
			}

		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
				widthPixels = realSize.x;
				heightPixels = realSize.y;
			} catch (Exception ignored) {
			}

		return new Rect(0, 0, widthPixels, heightPixels);
	}

	/**
	 * Returns a subfolder of the image loader's cache directory named by code. Results of mkdirs
	 * and mkdir are ignored, so the folder is returned even if it could not be created.
	 */
	public static File getFolder(String code, Context ctx) {
		final File cacheDir = StorageUtils.getCacheDirectory(ctx);
		final File folder = new File(cacheDir.getAbsoluteFile() + "/" + code);
		folder.mkdirs();
		folder.mkdir();
		return folder;
	}

	/**
	 * Scales src uniformly to fit inside dst, centred, and returns where it lands. For src
	 * 0,0,200,100 and dst 0,0,100,100 the scale is 0.5 and the result is 0,25,100,75. Null
	 * arguments or a zero-sized dst give null.
	 */
	public static RectF getInnerRect(RectF src, RectF dst) {

		if (src == null || dst == null || dst.width() == 0 || dst.height() == 0) {
			return null;
		}

		final Matrix matrix = new Matrix();
		matrix.setRectToRect(src, dst, ScaleToFit.CENTER);

		final RectF bounds = new RectF(src);
		matrix.mapRect(bounds);

		return bounds;
	}

	public static final String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Looks up the platform dimen by name and returns 0 when getIdentifier finds none.
	 */
	public static int getNavigationBarHeight(Context ctx) {
		Resources resources = ctx.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Uses the same centred fit as getInnerRect but maps dst back through its inverse, giving the
	 * area of src coordinates that dst would show. For src 0,0,200,100 and dst 0,0,100,100 the fit
	 * is x'=0.5x, y'=0.5y+25, so the result is 0,-50,200,150.
	 */
	public static RectF getOuterRect(RectF src, RectF dst) {

		if (src == null || dst == null || dst.width() == 0 || dst.height() == 0) {
			return null;
		}

		final Matrix matrix = new Matrix();
		matrix.setRectToRect(src, dst, ScaleToFit.CENTER);

		// The inverse starts as a copy; invert overwrites it only when the matrix can be inverted
		// and otherwise leaves the copy unchanged and returns false.
		final Matrix inverse = new Matrix(matrix);
		matrix.invert(inverse);

		final RectF bounds = new RectF(dst);
		inverse.mapRect(bounds);

		return bounds;

	}

	/**
	 * Gives a fixed cache path IMG_<md5(url)>.png, so the same url always maps to the same file.
	 * The file itself is not created; null is returned only when the cache directory is missing
	 * and cannot be made.
	 */
	public static File getOutputMediaFileHash(String url, Context ctx) {
		File mediaStorageDir = StorageUtils.getCacheDirectory(ctx);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String postfix = "IMG_" + md5(url);
		File file = new File(mediaStorageDir.getPath() + File.separator + postfix + ".png");

		return file;
	}

	/**
	 * Returns the angle in radians from atan2(MSKEW_X, MSCALE_X); a null matrix gives 0. For
	 * Matrix.setRotate(90) MSCALE_X is 0 and MSKEW_X is -1, so the result is -π/2.
	 */
	public static final double getRotate(Matrix matrix) {
		if (matrix == null) {
			return 0.0;
		}

		final float[] values = new float[10];
		matrix.getValues(values);
		return Math.atan2(values[MSKEW_X], values[MSCALE_X]);
	}

	/**
	 * Returns the length of the first column (MSCALE_X, MSKEW_Y), which is the x-axis scale with
	 * rotation removed: scale 2 then rotate 30 degrees gives 2·cos30 and 2·sin30, hence 2. Unlike
	 * getRotate it does not accept null.
	 */
	public static final float getScale(Matrix matrix) {
		final float[] values = new float[9];
		matrix.getValues(values);
		return (float) Math.sqrt(values[MSCALE_X] * values[MSCALE_X] + values[MSKEW_Y]
				* values[MSKEW_Y]);
	}

	/**
	 * Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, and then 0
	 * is returned.
	 */
	public static int getStatusBarHeight(Context ctx) {
		int result = 0;
		int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = ctx.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Returns a square whose side is the shorter screen side minus 20dp; a 1080x1920 screen at
	 * density 3 gives 1080-60 = 1020.
	 */
	public static Rect getSurfaceSize(Context context) {
		final Rect outsize = Utils.getDisplaySize(context);
		final int min = Math.min(outsize.width(), outsize.height());
		final int resize = (int) (min - Utils.dpToPx(20, context));

		return new Rect(0, 0, resize, resize);
	}

	public static final PointF getTranslate(Matrix matrix) {
		final float[] values = new float[9];
		matrix.getValues(values);
		return new PointF(values[MTRANS_X], values[MTRANS_Y]);
	}

	/**
	 * Sends one analytics event; any failure is printed and ignored.
	 */
	public static final void googleActionSend(String category, String action, String label,
			Context context) {

		try {
			GoogleAnalyticsUtils.getInstance(context).trackEvent(category, action, label);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a purchase to analytics and then to the app's purchase tracking. The two steps have
	 * separate try blocks, so an analytics failure does not stop the second report. The
	 * transaction id is deviceId|sku, with tax and shipping sent as 0.
	 */
	public static final void googleItemSend(Context context, String sku, String name,
			String category, String productCategory, Double price, Long quantity, String currency) {

		try {
			SettingsApp settings = new SettingsApp(context);
			String transactionId = settings.getDeviceId() + "|" + sku;

			GoogleAnalyticsUtils
					.getInstance(context)
					.trackPurchaseTransaction(transactionId, "In-App Store", price, 0d, 0d,
							currency);
			GoogleAnalyticsUtils.getInstance(context).trackPurchaseItem(sku, name, category,
					productCategory, price, quantity, currency);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			PurchaseTrackInvoker purchaseTrackInvoker = new PurchaseTrackInvoker(context,
					new PurchaseTrackListenr(context));
			purchaseTrackInvoker.send(sku, category);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a multi-line debug text of the intent: its toString, URI form, action and every
	 * extra.
	 */
	public static String intentToString(Intent intent) {

		if (intent == null) {
			return "Intent is null";
		}

		final StringBuilder sb = new StringBuilder();

		sb.append(" Intent to string :");
		sb.append(intent.toString());
		sb.append("\n ");

		sb.append(" Intent to uri :");
		sb.append(intent.toUri(0));
		sb.append("\n ");

		sb.append(" Intent action :");
		sb.append(intent.getAction());
		sb.append("\n ");

		sb.append(" Intent Extras :");
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			sb.append(" null ");
		} else {
			sb.append(bundle.toString());
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				sb.append("\n" + key + " " + bundle.get(key));
			}
		}
		sb.append("\n ");

		return sb.toString();
	}

	public static boolean isInstalled(Context context, String packageName) {

		boolean result = false;
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(
					shareIntent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("image/*");

					if (info.activityInfo.packageName.toLowerCase().contains(packageName)
							|| info.activityInfo.name.toLowerCase().contains(packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + packageName + " " + e.getMessage());
		}

		return result;
	}

	public static boolean isIntentContainsKey(Intent intent, String key) {
		if (intent == null || intent.getExtras() == null) {
			return false;
		}

		if (TextUtils.isEmpty(key)) {
			return false;
		}

		return intent.getExtras().containsKey(key);
	}

	public static final boolean isLocaleRu() {
		return "ru".equalsIgnoreCase(Locale.getDefault().getLanguage());
	}

	public static Rect locateOnScreen(View view) {
		Rect result = new Rect();
		int[] location = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
			result.left = location[0];
			result.top = location[1];
			result.right = result.left + view.getWidth();
			result.bottom = result.top + view.getHeight();
		}
		return result;
	}

	/**
	 * Logs available memory in whole megabytes, cut off by integer division, with process, thread
	 * and user ids.
	 */
	public static void logMemInfo(String tag, Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		Log.e("MEM", tag + " " + mi.availMem / (1024 * 1024) + "   pid=" + android.os.Process.myPid()
				+ " tid" + android.os.Process.myTid() + " uid" + android.os.Process.myUid());
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of s encoded with the platform default charset;
	 * null or empty s gives "".
	 */
	public static final String md5(String s) {
		String result;

		if (TextUtils.isEmpty(s)) {
			result = "";
		} else {

			String MD5 = "MD5";
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
				digest.update(s.getBytes());
				byte messageDigest[] = digest.digest();

				// Create Hex String
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					String h = Integer.toHexString(0xFF & messageDigest[i]);
					// Pads single-digit bytes, so 0x0a becomes "0a" rather than "a", keeping every
					// byte at two characters.
					while (h.length() < 2)
						h = "0" + h;
					hexString.append(h);
				}
				result = hexString.toString();

			} catch (NoSuchAlgorithmException e) {
				ELog.e(e);
				result = "";
			}
		}
		return result;
	}

	/**
	 * forms must hold at least three entries, in the order one, two, five; extra entries are
	 * ignored and fewer throw ArrayIndexOutOfBoundsException.
	 */
	public static String numberEnding(int number, String[] forms) {
		String[] mass = {
				forms[0], forms[1], forms[2]
		};
		return isLocaleRu() ? numberEndingRu(number, mass[0], mass[1], mass[2]) : numberEndingEn(
						number, mass[0], mass[1], mass[2]);
	}

	public static String numberEnding(int number, String one, String two, String five) {
		return isLocaleRu() ? numberEndingRu(number, one, two, five) : numberEndingEn(number, one,
						two, five);
	}

	/**
	 * Only exactly 1 takes the singular; every other value, 0 and negatives included, takes two,
	 * and five is never used.
	 */
	private static String numberEndingEn(int number, String one, String two, String five) {
		return number == 1 ? one : two;
	}

	/**
	 * Picks a Russian plural form from the last two digits: 1, 21 and 101 give one; 3 and 24 give
	 * two; 0, 5, 12, 25 and 111 give five. Java's % keeps the sign, so a negative such as -1
	 * matches no range and falls through to two.
	 */
	private static String numberEndingRu(int number, String one, String two, String five) {
		number = number % 100;
		if (number >= 5 && number <= 20) {
			return five;
		}
		number = number % 10;
		if (number == 0) {
			return five;
		}
		if (number == 1) {
			return one;
		}
		if (number >= 2 && number <= 4) {
			return two;
		}
		if (number >= 5 && number <= 9) {
			return five;
		}
		return two;
	}

	/**
	 * @return null if points is null or empty
	 */

	public static Path pathByPoints(double[] points) {
		// points is a flat array x0,y0,x1,y1,…, which must have even length; an odd length throws
		// when the last pair is read. The path is closed back to the first point.
		Path result = null;
		if (points != null && points.length != 0) {
			result = new Path();
			result.moveTo((float) points[0], (float) points[1]);

			for (int i = 2; i < points.length; i += 2) {
				result.lineTo((float) points[i], (float) points[i + 1]);
			}
			result.close();
		}

		return result;
	}

	/**
	 * Maps a fraction onto the range between two bounds, whichever order they come in: (0.25, 10,
	 * 20) and (0.25, 20, 10) both give 12.5. Equal bounds return that bound.
	 */
	public static float percentRasterize(float value, float from, float to) {
		if (from < to) {
			return value * (to - from) + from;
		} else {
			return value * (from - to) + to;
		}
	}

	/**
	 * Inverse of percentRasterize: (12.5, 10, 20) gives 0.25. Equal bounds divide by zero and give
	 * NaN or Infinity.
	 */
	public static float percentRasterize01(float value, float from, float to) {
		if (from < to) {
			return (value - from) / (to - from);
		} else {
			return (value - to) / (from - to);
		}
	}

	public static final void printBundle(Bundle b) {

		if (b != null) {
			Set<String> set = b.keySet();

			for (String str : set) {
				Log.e("TAG", str + " " + b.get(str));
			}
		}
	}

	/**
	 * Returns 0 to max-1 for positive max, 0 for max 0.
	 */
	public static int randomInt(int max) {
		return (int) (Math.random() * max);
	}

	/**
	 * Reads a UTF-8 asset and joins its lines with no separator, so line breaks are lost; an
	 * IOException while opening or reading reaches the caller.
	 */
	public static String readAsset(String file, Context context) throws IOException {

		StringBuilder buf = new StringBuilder();
		InputStream json = context.getAssets().open(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
		String str;

		while ((str = in.readLine()) != null) {
			buf.append(str);
		}

		closeStream(json);

		return buf.toString();
	}

	/**
	 * Skips null and already recycled bitmaps, so it can be called more than once.
	 */
	public static void recycle(Bitmap bitmap) {

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable but leaves the drawable set on the view, so the
	 * caller must replace it before the view draws again.
	 */
	public static void recycleView(ImageView imageView) {

		if (imageView != null) {
			if (imageView.getDrawable() != null && imageView.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				recycle(bitmap);
			}
		}

	}

	public static String saveBitmap(Bitmap bitmap, Context context) {
		File temp = getOutputMediaFileHash("temp+" + System.currentTimeMillis(), context);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			bitmap.compress(CompressFormat.JPEG, 100, out);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		closeStream(out);
		return temp != null ? "file://" + temp.getAbsolutePath() : null;
	}

	public static File saveImageToGallery(Bitmap bitmap, Context ctx) {
		String folderName = getApplicationName(ctx);
		String fileName = "IMG_" + md5("" + System.currentTimeMillis()) + ".jpg";
		return saveImageToGallery(folderName, fileName, bitmap, ctx);
	}

	/**
	 * Writes the bitmap as quality-100 JPEG into Pictures/<folderName>/<fileName>, closes the
	 * stream before asking the media scanner to index it, and returns null on any failure.
	 */
	public static File saveImageToGallery(String folderName, String fileName, Bitmap bitmap,
			Context context) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(path, folderName + "/" + fileName);

		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(CompressFormat.JPEG, 100, out);
			}

			MediaScannerConnection.scanFile(context, new String[]{
					file.toString()
			}, null, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (Throwable e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}

	/**
	 * @return null if points == null;
	 */
	public static double[] scalePoints(double[] points, double scale) {

		double[] result = null;

		if (points == null) {
			return null;
		}

		result = new double[points.length];

		for (int i = 0; i < result.length; i++) {
			result[i] = points[i] * scale;
		}
		return result;
	}



	/**
	 * The message/rfc822 type limits the chooser to apps that handle email;
	 * ActivityNotFoundException from startActivity is not caught here.
	 */
	public static void sendEmail(String email, String subject, String text, Context context) {
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
			email
		});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(emailIntent, null));
	}

	/**
	 * @param visibility View.INVISIBLE,View.VISIBLE, View.GONE
	 */

	public static void serVisibilitySmooth(final View view, final int visibility) {

		if (view == null) {
			return;
		}

		if (visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE) {
			throw new IllegalArgumentException("Unknown visibility");
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			view.setVisibility(visibility);
		} else {
			view.clearAnimation();

			// Hiding fades alpha to 0 and applies the visibility only at the end, so the view
			// stays hit-testable during the fade; alpha remains 0 afterwards.
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				if (view.getVisibility() != visibility) {
					view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
						@Override
						public void run() {
							view.setVisibility(visibility);
						}
					}).start();
				}
			} else {
				if (view.getVisibility() != View.VISIBLE) {
					// A view that is hidden but still fully opaque is set to alpha 0 first,
					// otherwise the fade-in would have nothing to animate.
					if (view.getAlpha() == 1) {
						view.setAlpha(0);
					}
					view.setVisibility(visibility);
					view.animate().alpha(1).setDuration(200).start();
				}
			}
		}
	}

	public static void share(String filter, String subject, String content, Uri uri, Context ctx) {
		try {
			List<Intent> targetedShareIntents = new java.util.ArrayList<Intent>();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			List<ResolveInfo> resInfo = ctx.getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/*");

					if (info.activityInfo.packageName.toLowerCase().contains(filter)
							|| info.activityInfo.name.toLowerCase().contains(filter)) {

						targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
						targetedShare.putExtra(Intent.EXTRA_TEXT, content);
						targetedShare.putExtra(Intent.EXTRA_STREAM, uri);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						ctx.getString(R.string.edit_share_other_system_title));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents
						.toArray(new Parcelable[]{}));
				ctx.startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + filter + " " + e.getMessage());
		}
	}


	public static void showBrowser(String url, Context context) {
		try {
			String URL_PREFIX = "http://";
			String URL_PREFIX_S = "https://";

			if (!TextUtils.isEmpty(url)) {

				if (!url.toLowerCase().startsWith(URL_PREFIX) && !url.toLowerCase().startsWith(URL_PREFIX_S)) {
					url = URL_PREFIX + url;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url).normalizeScheme());
				context.startActivity(intent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static final void showMarketPage(Context context) {
		String id = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + id);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			String text = context.getString(R.string.about_dialog_no_market);
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Returns the cosine of the angle between two 2D vectors, dot product over both lengths: (1,0)
	 * and (1,1) give 1/√2 ≈ 0.707. A zero vector gives NaN or Infinity.
	 */
	public static double vectorAngleCos(double[] sp1, double[] sp2) {
		return vectorMultiply(sp1, sp2) / vectorLength(sp1) / vectorLength(sp2);
	}

	/**
	 * Each vector helper reads only indexes 0 and 1, so longer arrays are treated as their first
	 * two values.
	 */
	public static double vectorLength(double[] sp) {
		return Math.sqrt(sp[0] * sp[0] + sp[1] * sp[1]);
	}

	public static double vectorMultiply(double[] sp1, double[] sp2) {
		return sp1[0] * sp2[0] + sp1[1] * sp2[1];
	}

	public static double[] vectorMultiply(double[] sp, double d) {
		return new double[]{
				d * sp[0], d * sp[1]
		};
	}

	public static double[] vectorNegative(double[] sp) {
		double d = -1;
		return new double[]{
				d * sp[0], d * sp[1]
		};
	}

	/**
	 * Divides by the length, so a zero vector yields NaN components.
	 */
	public static double[] vectorNormal(double[] sp) {
		double l = vectorLength(sp);
		return new double[]{
				sp[0] / l, sp[1] / l
		};
	}

	public static double[] vectorSubtraction(double[] sp1, double[] sp2) {
		return new double[]{
				sp1[0] - sp2[0], sp1[1] - sp2[1]
		};
	}

	public static double[] vectorSum(double[] sp1, double[] sp2) {
		return new double[]{
				sp1[0] + sp2[0], sp1[1] + sp2[1]
		};
	}

}
