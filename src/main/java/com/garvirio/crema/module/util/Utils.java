/*
 * Static helpers used across the app: device, network and running-task checks, soft-keyboard
 * control, Base64 and URL encoding, and many string formatters for counts, phone and card numbers,
 * masked identifiers and dates. Many formatters catch every exception, log it and return an empty
 * string, so bad input does not throw to the caller. The date parsers expect compact
 * yyyyMMddHHmmss strings, the same form that formatDateTimeToNospaceString and getTimestempFormat
 * produce. The static flag isEBookGray is shared mutable state read by isCremaShine and, through
 * it, by isTablet.
 */
package com.garvirio.crema.module.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garvirio.crema.module.network.security.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
	public static final String tag = "Utils";

	public static final DecimalFormat METER_FORMAT = new DecimalFormat("####");
	/**
	 * Global switch returned by isCremaShine; while it is true, isTablet reports false for every
	 * non-null context.
	 */
	public static boolean isEBookGray = false;

	/**
	 * Tests only that something exists at the path; it does not check that it is a readable image.
	 */
	public static boolean checkLogoImageFile(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static Uri getUriToPath(Context context, Uri uri) {
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);

		Uri resultUri = null;
		// Reads the file path from the first row only and returns null when the query has no rows
		// or no file path column.
		if (c.moveToNext() && c.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
			String absolutePath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			resultUri = Uri.fromFile(new File(absolutePath));
		}

		c.close();
		return resultUri;
	}

	public static MyProgressDialog startProgress(Context context, String message, boolean cancelable) {
		return MyProgressDialog.show(context, null, message, true, cancelable);
	}

	/**
	 * Safe to call with null or an already hidden dialog, so callers can dismiss without tracking
	 * whether startProgress ran.
	 */
	public static void dismissProgress(MyProgressDialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Only mobile and Wi-Fi are checked; any other connection type counts as offline.
	 */
	public static boolean checkNetwork(Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// either network type may be absent on the device
		final NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final boolean is3g = mobile != null && mobile.isConnected();
		final boolean isWifi = wifi != null && wifi.isConnected();
		return is3g || isWifi;
	}

	public static void showInputFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(view, 0);
	}

	/**
	 * Uses the view's window token, so the view must be attached to a window for the keyboard to
	 * close.
	 */
	public static void hideInputFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Bytes are taken from and turned back into strings with the platform default charset, both
	 * here and in the decode variants.
	 */
	public static String getBase64encode(String source) {
		return new String(Base64.encode(source.getBytes()));
	}

	public static String getBase64encode(byte[] source) {
		return new String(Base64.encode(source));
	}

	public static String getBase64decode(String source) {
		return new String(Base64.decode(source.toCharArray()));
	}

	public static String getBase64decode(byte[] source) {
		return new String(Base64.decode(new String(source).toCharArray()));
	}

	public static byte[] getBase64decode_bytes(String source) {
		return Base64.decode(source.toCharArray());
	}

	/**
	 * Encodes as UTF-8 form data, so a space becomes '+'; returns null only if the charset is
	 * rejected.
	 */
	public static String getURLEncode(String source) {
		String result;
		try {
			result = URLEncoder.encode(source, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static String getURLDecode(String source) {
		String result;
		try {
			result = URLDecoder.decode(source, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String mVersion = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersion = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return mVersion;
	}


	public static String getPackageName(Context context) {
		String package_name = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			package_name = i.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return package_name;
	}

	/**
	 * Pads to at least two digits: 7 gives "07" and 123 gives "123".
	 */
	public static String getIplanFormat(int p) {

		long ids = p;
		String result;
		try {
			DecimalFormat param = new DecimalFormat("00");
			result = param.format(ids);

		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Same padding as the int version; text that does not parse as a long gives "".
	 */
	public static String getIplanFormat(String s) {
		String result;
		try {
			long ids = Long.parseLong(s);
			DecimalFormat param = new DecimalFormat("00");
			result = param.format(ids);

		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Groups the decimal digits in pairs and does not convert units: 130 gives "01:30", 5 gives
	 * "00:05" and 12345 gives "1:23:45". On error the initial "00:00" is returned.
	 */
	public static String toTimeCountFormat(int p) {
		String result = "00:00";
		long ids = p;
		try {
			DecimalFormat param = new DecimalFormat("00,00");
			result = param.format(ids);
			result = result.replace(",", ":");
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return result;
	}

	/**
	 * Parses as a long and groups by thousands: "1234567" gives "1,234,567"; unparsable text gives
	 * "".
	 */
	public static String toDecimalFormat(String s) {
		String result;
		try {
			long ids = Long.parseLong(s);
			DecimalFormat param = new DecimalFormat("###,###,###");
			result = param.format(ids);

		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
			result = "";
		}
		return result;
	}

	public static String toDecimalFormat(int p) {
		long ids = p;
		String result;
		try {
			DecimalFormat param = new DecimalFormat("###,###,###");
			result = param.format(ids);

		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Dashes are stripped and the digits parsed as a long, which drops leading zeros.
	 * DecimalFormat uses only its last grouping interval, so every branch groups by four. One '0'
	 * is then restored when the input started with zero: "01012345678" goes 1012345678 →
	 * "10-1234-5678" → "010-1234-5678". On any error the result is "".
	 */
	public static String toPhoneFormat(String s) {
		String result = "";
		String tmp = s.replaceAll("-", "");
		try {
			long ids = Long.parseLong(tmp);

			DecimalFormat param = null;
			if (tmp.length() <= 8)
				param = new DecimalFormat("####,####");
			else if (tmp.length() <= 10)
				param = new DecimalFormat("###,###,####");
			else if (tmp.length() > 10)
				param = new DecimalFormat("####,####,####");

			result = param.format(ids);
			result = result.replace(",", "-");

			if (tmp.startsWith("0"))
				result = "0" + result;

		} catch (Exception e) {
			Log.e(tag, "toPhoneFormat", e);
		}

		return result;
	}

	/**
	 * "1234567812345678" becomes "1234-5678-1234-5678". substring(4,10) is "-5678-" and
	 * substring(9,15) is "-1234-", and both are replaced, giving "1234-****-****-5678".
	 */
	public static String toCardNoFormat(String s) {
		String result = "";
		try {
			long i = Long.parseLong(s);
			DecimalFormat param = new DecimalFormat("####,####,####,####");
			result = param.format(i);
			result = result.replace(",", "-");
			String replace_str1 = result.substring(4, 10);
			String replace_str2 = result.substring(9, 15);
			result = result.replace(replace_str1, "-****-");
			result = result.replace(replace_str2, "-****-");
		} catch (Exception e) {
			Log.e(tag, "toCardNoFormat", e);
		}
		return result;
	}

	/**
	 * Masks the four characters just before the last four: "123456789012" gives "1234****9012".
	 * Input shorter than eight characters gives "".
	 */
	public static String toPrivateNoFormat(String s) {
		String result;
		try {
			result = new StringBuilder(s).replace(s.length() - 8, s.length() - 4, "****").toString();
		} catch (Exception e) {
			Log.e(tag, "toPrivateNoFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Replaces the last seven characters, so "1234561234567" gives "123456*******". Input shorter
	 * than seven characters gives "".
	 */
	public static String toJuminNoFormat(String s) {
		String result;
		try {
			result = new StringBuilder(s).replace(s.length() - 7, s.length(), "*******").toString();
		} catch (Exception e) {
			Log.e(tag, "toJuminNoFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Replaces the last four characters with "****", and gives "" when fewer than four are
	 * present.
	 */
	public static String toPhoneNoFormat(String s) {
		String result;
		try {
			result = new StringBuilder(s).replace(s.length() - 4, s.length(), "****").toString();
		} catch (Exception e) {
			Log.e(tag, "toPhoneNoFormat", e);
			result = "";
		}
		return result;
	}

	/**
	 * Turns fourteen compact digits (year, month, day, hour, minute, second) into the dashed
	 * "yyyy-MM-dd HH:mm:ss" form; unparsable input gives "".
	 */
	public static String toDateFormat(String s) {
		String result;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formatter.parse(s);
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result = formatter.format(date);

		} catch (Exception e) {
			Log.e(tag, "toDateFormat", e);
			result = "";
		}

		return result;
	}

	/**
	 * Same parse as toDateFormat, but keeps only month, day, hour and minute.
	 */
	public static String toDateFormat2(String s) {
		String result;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formatter.parse(s);
			formatter = new SimpleDateFormat("MM-dd HH:mm");
			result = formatter.format(date);

		} catch (Exception e) {
			Log.e(tag, "toDateFormat2", e);
			result = "";
		}

		return result;
	}

	/**
	 * Puts a dot between every character: "123" gives "1.2.3", "10" gives "1.0", and "" stays "".
	 */
	public static String toDottedVersionFormat(String version) {
		int len = version.length();
		String dotted_version = "";

		for (int i = 0; i < len; i++) {
			String digit = version.substring(i, i + 1);
			if (i == len - 1)
				dotted_version += digit;
			else
				dotted_version += digit + ".";
		}

		return dotted_version;
	}

	public static String formatDateTimeToString(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	public static String formatDateTimeToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	public static String formatTodayToSimpleString(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);

	}

	/**
	 * Parses compact fourteen-digit time and keeps only the date part; failures give "".
	 */
	public static String formatTodayToSimpleString(String s) {

		String result;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = formatter.parse(s);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			result = formatter.format(date);

		} catch (Exception e) {
			Log.e(tag, "toCardNoFormat", e);
			result = "";
		}

		return result;
	}

	/**
	 * Produces the compact form that the String-based date parsers in this class accept.
	 */
	public static String formatDateTimeToNospaceString(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	public static String formatDateTimeToNospaceString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	public static String formatTodayToNospaceSimpleString(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	public static String formatDateString(Calendar cal) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(cal.getTime());
	}

	/**
	 * Scans up to 20 running tasks and reports true when a task's top activity class name contains
	 * this app's package name as a substring.
	 */
	public static boolean checkAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> recentTaskInfo = activityManager.getRunningTasks(20);

		final String package_name = context.getPackageName();

		boolean running = false;
		for (int i = 0; i < recentTaskInfo.size(); i++) {
			String classname = recentTaskInfo.get(i).topActivity.getClassName();
			if (classname.contains(package_name)) {
				running = true;
				break;
			}
		}
		return running;
	}

	/**
	 * Sizes the buffer from available() and does a single read, then decodes with the platform
	 * default charset.
	 */
	public static String readText(Context context, String filename) throws IOException {

		StringBuilder out = new StringBuilder();

		InputStream stream = context.getAssets().open(filename);
		int size = stream.available();
		byte[] buffer = new byte[size];
		stream.read(buffer);
		stream.close();
		out.append(new String(buffer));

		return out.toString();
	}

	/**
	 * "150" gives "99+" and "42" is unchanged; text that is not a number is returned as it came.
	 */
	public static String cutCountText(String count_text) {
		String result = count_text;
		try {
			int count = Integer.parseInt(result);

			if (count >= 100)
				result = "99+";
		} catch (NumberFormatException ne) {

		}

		return result;
	}

	public static String getTimestempFormat() {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	/**
	 * Math.min(width, height) / dpi is integer division before the float assignment, so the size
	 * is whole inches: 1200 px at 320 dpi gives 3 (tablet), and 600 px at 320 dpi gives 1. A
	 * tablet therefore needs a quotient of 3 or more. When isCremaShine is true the size is forced
	 * to 1, which always means not a tablet.
	 */
	public static boolean isTablet(Context context) {
		if (context == null)
			return false;

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		float min_size = Math.min(width, height) / (dpi);
		if (isCremaShine(context))
			min_size = 1.f;

		return (min_size > 2.0f);
	}

	/**
	 * Ignores context and returns only the static flag isEBookGray.
	 */
	public static boolean isCremaShine(Context context) {
		return isEBookGray;

	}
}
