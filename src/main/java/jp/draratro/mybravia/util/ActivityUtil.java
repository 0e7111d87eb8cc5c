/*
 * Static helpers that keep the app's settings in the default SharedPreferences and act on them:
 * flags, stored version code, advertising and channel IDs, ID lists kept as comma-joined strings,
 * and dates. The first-launch dialog is rate-limited by three linked keys. openFirstDialog backs
 * up the last display time, adds one to a display count and stamps the current time.
 * dialogLastDisplayRollback undoes those steps, and isFirstOpenDialog reads them to decide whether
 * to show the dialog again. Other helpers route an incoming Intent to a dialog, a deep link or a
 * web URL, and build URLs whose query carries device, version and settings data.
 */
package jp.draratro.mybravia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.media.tv.Channel;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jp.draratro.mybravia.AvailDialogFragment;
import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.IntroDialogFragment;
import jp.draratro.mybravia.MenuDialogFragment;
import jp.draratro.mybravia.NoticeOptoutDialogFragment;
import jp.draratro.mybravia.QuestionDialogFragment;
import jp.draratro.mybravia.R;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.define.MBConstants;
import jp.draratro.mybravia.define.PreferenceParam;
import jp.draratro.mybravia.ui.MyBraviaCustomSpinner;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class ActivityUtil {

	public static final int PREFERENCE_INIT = 0;
	public static final int PREFERENCE_BOOTED = 1;
	/**
	 * Values stored under the avail-initial-display-complete key. openDialog writes VISIBLE for
	 * the menu, question and avail dialogs. isContinueDisplayDialog treats INVISIBLE, which is
	 * also the default when nothing is stored, as still needing the dialogs.
	 */
	public static final int VISIBLE_INTRO_DIALOG_FLG = 1;
	public static final int INVISIBLE_INTRO_DIALOG_FLG = 0;

	/**
	 * Package whose installed state addInformationToUrl sends as noticecenterflg, 1 when installed
	 * and 0 when not.
	 */
	public static final String NOTICE_PACKAGE_NAME = "com.draratro.dtv.notificationcenter";

	public static final int WATCH_NEXT_ID_NUM = 1;
	public static final int RECOMMEND_ID_NUM = 0;

	/**
	 * Creates the spinner adapter used for the top dropdown.
	 *
	 * @param context Context of MainActivity
	 * @return MyBraviaCustomSpinner
	 */
	public static MyBraviaCustomSpinner createTopDropdownAdapter(Context context, String[] serviceNameData) {

		MyBraviaCustomSpinner adapter = new MyBraviaCustomSpinner(context, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Items are added in array order, so spinner positions match the indexes of
		// serviceNameData.
		adapter.addAll(serviceNameData);

		return adapter;
	}

	/**
	 * Takes width and height in dp and stores them as pixels. The view must already have layout
	 * params, because they are changed in place and then set back so the view lays itself out
	 * again.
	 */
	public static void resizableView(Context context, View view, int width, int height) {
		ViewGroup.LayoutParams param = view.getLayoutParams();
		param.width = convertPixelsToDp(context.getApplicationContext(), width);
		param.height = convertPixelsToDp(context.getApplicationContext(), height);
		view.setLayoutParams(param);
	}

	/**
	 * Returns true when no display time is stored (0) or when the calendar month has changed since
	 * the last display. It counts month boundaries, not 30-day spans: a dialog last shown on the
	 * final day of one month qualifies again the next day.
	 */
	public static boolean isOneMonthPassedFromDialogDisplay(Context context) {
		long intervalTime = getDateDialogLastDisplay(context);
		if (0 == intervalTime) {
			return true;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date today = null;
		Date dateInterval = null;
		try {
			// Formatting to yyyyMMdd and parsing back sets both dates to local midnight, so
			// differenceMonth compares only the day parts.
			today = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		String format = sdf.format(new Date(intervalTime));

		try {
			dateInterval = sdf.parse(format);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		int differenceMonth = differenceMonth(today, dateInterval);
		// A negative difference, meaning a stored time in a later month than today, is treated
		// like the same month and blocks the dialog.
		if (0 >= differenceMonth) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the number of months from date2 to date1.
	 *
	 * @param date1 later date
	 * @param date2 earlier date
	 */
	public static int differenceMonth(Date date1, Date date2) {
		// Works on the first day of each month, so only year and month count. Trace: date1 in
		// March and date2 in January gives count -1, then March, February and January each step
		// back one month and add one, ending at 2. Same month gives 0. date1 in January and date2
		// in March steps forward twice, giving -2.
		int count = 0;
		Calendar calDate1 = Calendar.getInstance();
		calDate1.setTime(date1);
		calDate1.set(Calendar.DAY_OF_MONTH, 1);
		Calendar calDate2 = Calendar.getInstance();
		calDate2.setTime(date2);
		calDate2.set(Calendar.DAY_OF_MONTH, 1);

		//date1 < date2
		if (calDate1.before(calDate2)) {
			while (calDate1.before(calDate2)) {
				calDate1.add(Calendar.MONTH, +1);
				count--;
			}
		} else {
			// Starts at -1 because the loop below also runs once when the two months are equal,
			// which cancels this offset.
			count--;
			//date1 >= date2
			while (!calDate1.before(calDate2)) {
				calDate1.add(Calendar.MONTH, -1);
				count++;
			}
		}
		return count;
	}

	/**
	 * @param context
	 * @param isBackUp true to restore the backed-up date, false to store the current time
	 */
	private static void setDateDialogLastDisplay(Context context, boolean isBackUp) {
		// Writes with apply(), unlike the commit() calls elsewhere. The in-memory value changes at
		// once, but the disk write happens in the background.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (isBackUp) {
			// Restores the value saved by setDateDialogLastDisplayBackUp. If no backup exists, it
			// writes 0, which makes isOneMonthPassedFromDialogDisplay return true.
			pref.edit().putLong(MBConstants.PrefKey.PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY.getString(),
					getDateDialogLastDisplayBackUp(context)).apply();
		} else {
			pref.edit().putLong(MBConstants.PrefKey.PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY.getString(),
					new Date().getTime()).apply();
		}
	}

	/**
	 * Rolls back the dialog display count and last display date.
	 *
	 * @param context
	 */
	public static void dialogLastDisplayRollback(Context context) {
		// Passes -1 because setFirstOpenDialogCount adds to the stored count rather than replacing
		// it. Together with restoring the backup, this undoes the bookkeeping openFirstDialog did.
		setFirstOpenDialogCount(context, -1);
		setDateDialogLastDisplay(context, true);
	}

	public static long getDateDialogLastDisplay(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getLong(MBConstants.PrefKey.PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY.getString(), 0L);
	}

	/**
	 * Must run before the last display time is overwritten, so that the backup holds the previous
	 * value for a later rollback.
	 */
	public static void setDateDialogLastDisplayBackUp(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putLong(MBConstants.PrefKey.PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY_BACKUP.getString(),
						getDateDialogLastDisplay(context))
				.apply();
	}

	public static long getDateDialogLastDisplayBackUp(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getLong(MBConstants.PrefKey.PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY_BACKUP.getString(), 0L);
	}

	/**
	 * True only when a month boundary has passed and the dialog has been counted fewer than two
	 * times. Rollbacks lower the count, so the count reflects displays that were kept.
	 */
	public static boolean isFirstOpenDialog(Context context) {
		return isOneMonthPassedFromDialogDisplay(context) &&
				getFirstOpenDialogCount(context) < 2;
	}

	public static boolean openFirstDialog(FragmentActivity activity) {
		// Skips every dialog only when the avail state is exactly "0" and the survey has been
		// answered.
		if ("0".equals(getAvailState(activity.getApplicationContext())) &&
				(SendDataUtil.isAnswered(activity.getApplicationContext()))) {
			return false;
		} else {
			// An empty state means nothing was stored yet, so the intro dialog comes first. State
			// "1" shows the avail dialog. Any other state shows the question dialog only while the
			// survey is unanswered.
			if (TextUtils.isEmpty(getAvailState(activity.getApplicationContext()))) {
				openDialog(activity, "introDialog", false);
			} else if ("1".equals(getAvailState(activity.getApplicationContext()))) {
				openDialog(activity, "availDialog", false);
			} else if ((!SendDataUtil.isAnswered(activity.getApplicationContext()))) {
				openDialog(activity, "questionDialog", false);
			}
			// Runs even when no branch above opened a dialog, for example a state other than "",
			// "0" or "1" with the survey answered. The order matters: back up the old time, add
			// one to the count, then stamp the current time.
			ActivityUtil.setDateDialogLastDisplayBackUp(activity.getApplicationContext());
			ActivityUtil.setFirstOpenDialogCount(activity.getApplicationContext(), 1);
			ActivityUtil.setDateDialogLastDisplay(activity.getApplicationContext(), false);
			return true;
		}
	}

	public static boolean isFirstBootAfterUpdate(Context context) {
		// The stored version defaults to Integer.MIN_VALUE, so this is also true on a first
		// install. The same holds when getVersionCode falls back to 0.
		return ActivityUtil.getPreferenceAppVersion(context) < ActivityUtil.getVersionCode(context);
	}

	/**
	 * Dialogs keep showing while the intro-display flag is still INVISIBLE or unset, or on the
	 * first boot after an update.
	 */
	public static boolean isContinueDisplayDialog(Context context, boolean isFirstBootAfterUpdate) {
		return getAvailInitialDisplayComplete(context) == INVISIBLE_INTRO_DIALOG_FLG
				|| isFirstBootAfterUpdate;
	}

	public static void executeReceivedIntent(FragmentActivity activity, Intent receivedIntent) {
		if (receivedIntent != null) {
			// Checks three sources in priority order: the "param" extra, the "recommend" extra,
			// then an Intent whose data uses the mbapp scheme. Only the first one present is
			// handled.
			if (receivedIntent.getExtras() != null && !TextUtils.isEmpty(receivedIntent.getExtras().getString("param"))) {
				String intentUri = receivedIntent.getExtras().getString("param");
				// Values other than the two known URIs open nothing, but the Intent data is still
				// cleared below.
				switch (intentUri) {
					case "mbapp://setting_app_dialog":
						ActivityUtil.openDialog(activity, "menuDialog", true);
						break;
					case "mbapp://customer_survey":
						ActivityUtil.openDialog(activity, "questionDialog", true);
						break;
				}
				// Clears the data so a later pass over the same Intent does not route it again.
				receivedIntent.setData(null);
			} else if (receivedIntent.getExtras() != null && !TextUtils.isEmpty(receivedIntent.getExtras().getString("recommend"))) {
				// Sets the launch flag to false before the deep link, then finishes this activity
				// so the deep-linked screen replaces it.
				ActivityUtil.setAppLaunch(activity.getApplicationContext(), false);
				String intentUri = receivedIntent.getExtras().getString("recommend");
				MBIntentWrapper.deepLinkIntent(activity.getApplicationContext(), intentUri);
				activity.finish();
			} else if (receivedIntent.getData() != null && receivedIntent.getData().getScheme().equals("mbapp")) {
				String intentUri = receivedIntent.getDataString();
				int urlIndex = intentUri.indexOf("?url=");
				if (-1 != urlIndex) {
					intentUri = intentUri.substring(urlIndex + "?url=".length());
				} else {
					receivedIntent.setData(null);
					return;
				}
				if (!TextUtils.isEmpty(intentUri)) {
					// An http or https target replaces the Intent data for the caller to load. Any
					// other target is a deep link, and this activity finishes.
					if (intentUri.startsWith("http://") || intentUri.startsWith("https://")) {
						receivedIntent.setData(Uri.parse(intentUri));
					} else {
						MBIntentWrapper.deepLinkIntent(activity.getApplicationContext(), activity, intentUri);
						activity.finish();
					}
				} else {
					receivedIntent.setData(null);
				}
			}
		}
	}

	/**
	 * @param activity FragmentActivity
	 * @param tag      tag of the dialog fragment to show
	 */
	public static void openDialog(FragmentActivity activity, String tag, boolean isCancelable) {
		// An unknown tag falls to the default branch and shows nothing. The tag string is also the
		// fragment tag, so callers can look the dialog up later.
		MBConstants.MBDialogTag targetDialogTag = MBConstants.MBDialogTag.toMBDialogTag(tag);
		switch (targetDialogTag) {
			case menuDialog:
				// The menu dialog ignores isCancelable and keeps the fragment's own setting.
				setAvailInitialDisplayComplete(activity.getApplicationContext(), VISIBLE_INTRO_DIALOG_FLG);
				MenuDialogFragment.newInstance().show(activity.getSupportFragmentManager(), tag);
				break;
			case questionDialog:
				setAvailInitialDisplayComplete(activity.getApplicationContext(), VISIBLE_INTRO_DIALOG_FLG);
				DialogFragment questionDialogFragment = QuestionDialogFragment.newInstance();
				questionDialogFragment.setCancelable(isCancelable);
				questionDialogFragment.show(activity.getSupportFragmentManager(), tag);
				break;
			case availDialog:
				setAvailInitialDisplayComplete(activity.getApplicationContext(), VISIBLE_INTRO_DIALOG_FLG);
				DialogFragment availDialogFragment = AvailDialogFragment.newInstance();
				availDialogFragment.setCancelable(isCancelable);
				availDialogFragment.show(activity.getSupportFragmentManager(), tag);
				break;
			// The intro and notice dialogs leave the intro-display flag as it is, so
			// isContinueDisplayDialog can still return true after them.
			case introDialog:
				DialogFragment introDialogFragment = IntroDialogFragment.newInstance();
				introDialogFragment.setCancelable(isCancelable);
				introDialogFragment.show(activity.getSupportFragmentManager(), tag);
				break;
			case noticeSettingDialog:
				DialogFragment noticeSettingDialog = NoticeOptoutDialogFragment.newInstance();
				noticeSettingDialog.setCancelable(isCancelable);
				noticeSettingDialog.show(activity.getSupportFragmentManager(), tag);
				break;
			default:
				break;
		}

	}

	public static int getTermOfServiceFlg(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 1 when nothing is stored.
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_TERM_OF_SERVICE_FLG, 1);
	}

	public static void setTermOfServiceFlg(Context context, int termOfServiceFlg) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Every setter below uses commit(), which writes to disk synchronously before returning.
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_TERM_OF_SERVICE_FLG, termOfServiceFlg).commit();
	}

	/**
	 * Stores the initial activation state.
	 *
	 * @param context
	 * @param state
	 */
	public static void setInitialActiveState(Context context, int state) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_INIT_STATE, state).commit();
	}

	/**
	 * Returns the initial activation state.
	 *
	 * @param context
	 * @return stored state, 0 if not set
	 */
	public static int getInitialActiveState(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_INIT_STATE, 0);
	}

	/**
	 * Stores the AvailState value.
	 *
	 * @param context
	 * @param state
	 */
	public static void setAvailState(Context context, String state) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_AVAIL_STATE, state).commit();
	}

	/**
	 * Returns the AvailState value.
	 *
	 * @param context
	 * @return stored value, empty if not set
	 */
	public static String getAvailState(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PreferenceParam.PREFERENCES_KEY_AVAIL_STATE, "");
	}

	/**
	 * Stores the app version code.
	 *
	 * @param context
	 * @param version
	 */
	public static void setPreferenceAppVersion(Context context, int version) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_APP_VERSION, version).commit();
	}

	/**
	 * Returns the stored app version code.
	 *
	 * @param context
	 * @return stored version code, Integer.MIN_VALUE if not set
	 */
	public static int getPreferenceAppVersion(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_APP_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * Stores the advertising ID.
	 *
	 * @param context
	 * @param adid
	 */
	public static void setPreferenceADID(Context context, String adid) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_AD_ID, adid).commit();
	}

	/**
	 * Returns the stored advertising ID.
	 *
	 * @param context
	 * @return stored ADID, empty if not set
	 */
	public static String getPreferenceADID(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PreferenceParam.PREFERENCES_KEY_AD_ID, "");
	}

	/**
	 * Stores the ad opt-out flag.
	 *
	 * @param context
	 * @param adopt
	 */
	public static void setPreferenceAdOptoutFlg(Context context, int adopt) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_AD_OPTOUT_FLG, adopt).commit();
	}

	/**
	 * Returns the ad opt-out flag.
	 *
	 * @param context
	 * @return stored flag, 0 if not set
	 */
	public static int getPreferenceAdOptoutFlg(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_AD_OPTOUT_FLG, 0);
	}

	public static void setChannelId(Context context, long channelId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putLong(PreferenceParam.PREFERENCES_KEY_CHANEL_ID, channelId).commit();
	}

	public static long getChannelId(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getLong(PreferenceParam.PREFERENCES_KEY_CHANEL_ID, 0L);
	}

	public static void setChannelProgramIdList(Context context, String programIdList) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_CHANNEL_PROGRAM_ID_LIST, programIdList).commit();
	}

	public static String getChannelProgramIdList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PreferenceParam.PREFERENCES_KEY_CHANNEL_PROGRAM_ID_LIST, "");
	}

	public static void setWatchNextIdList(Context context, String watchNextIdList) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_WATCH_NEXT_ID_LIST, watchNextIdList).commit();
	}

	/**
	 * Splits the stored comma-joined string and drops empty pieces. A stored "" gives an empty
	 * list, and "a,,b" gives [a, b].
	 */
	public static ArrayList<String> getWatchNextIdList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> watchNextIdList = new ArrayList<>();
		String storedIdList = pref.getString(PreferenceParam.PREFERENCES_KEY_WATCH_NEXT_ID_LIST, "");
		String[] splitList = storedIdList.split(",");
		for (String aSplitList : splitList) {
			if (!TextUtils.isEmpty(aSplitList)) {
				watchNextIdList.add(aSplitList);
			}
		}
		return watchNextIdList;
	}

	/**
	 * Takes a comma-joined string, the same format getAddWatchNextIdList splits.
	 */
	public static void setAddWatchNextIdList(Context context, String addWatchNextIdList) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_ADD_WATCH_NEXT_ID_LIST, addWatchNextIdList).commit();
	}

	public static ArrayList<String> getAddWatchNextIdList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> addWatchNextIdList = new ArrayList<>();
		String storedIdList = pref.getString(PreferenceParam.PREFERENCES_KEY_ADD_WATCH_NEXT_ID_LIST, "");
		// Same parsing as getWatchNextIdList, but under a separate key.
		String[] splitList = storedIdList.split(",");
		for (String aSplitList : splitList) {
			if (!TextUtils.isEmpty(aSplitList)) {
				addWatchNextIdList.add(aSplitList);
			}
		}
		return addWatchNextIdList;
	}

	public static void setAvailInitialDisplayComplete(Context context, int complete) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_AVAIL_INITIAL_DISPLAY_COMPLETE, complete).commit();
	}

	public static int getAvailInitialDisplayComplete(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_AVAIL_INITIAL_DISPLAY_COMPLETE, 0);
	}

	public static void setFirstOpenDialogCount(Context context, int count) {
		// Adds the argument to the stored count instead of replacing it. A stored 1 plus 1 becomes
		// 2, and a stored 2 plus -1 becomes 1.
		count += getFirstOpenDialogCount(context);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(PreferenceParam.PREFERENCES_KEY_FIRST_OPEN_DIALOG_COUNT, count).commit();
	}

	public static int getFirstOpenDialogCount(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(PreferenceParam.PREFERENCES_KEY_FIRST_OPEN_DIALOG_COUNT, 0);
	}

	/**
	 * Converts a DIP value to pixels.
	 *
	 * @param context
	 * @param dp      value in DIP
	 * @return value in pixels
	 */
	public static int convertPixelsToDp(Context context, int dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Despite the method name, the input is treated as dp and the result is pixels. At density
		// 2.0, 100 becomes 200. The float result is truncated by the cast, so 1.5 at density 1.5
		// gives 2 from 2.25.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * Checks the protocol of the given url.
	 *
	 * @param url URL to check
	 * @return the url if its protocol is http or https, otherwise about:blank
	 */
	public static String checkMalformedUrl(String url) {
		try {
			// A string that cannot be parsed, or one with an unknown protocol, throws
			// MalformedURLException. Both cases, and any non-http(s) protocol, end up as
			// about:blank.
			URL javaUrl = new URL(url);
			String protocol = javaUrl.getProtocol();
			// only http and https are allowed
			if (protocol.equals("http") || protocol.equals("https")) {
				return url;
			} else {
				throw new MalformedURLException("protocol is not http or https");
			}
		} catch (MalformedURLException e) {
			Log.w("error", "protocol is not http or https", e);
			return "about:blank";
		}
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Returns 0 if the package info lookup fails. isFirstBootAfterUpdate and isAppUpdate
			// compare against this value.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the TV model name, queried from the provider on Android P
	 * and read from the ro.svp.modelname system property otherwise.
	 *
	 * @return model name
	 */
	public static String getModel(Context context) {

		String model = "";
		// Only API level P (28) tries the content provider first. Every other level reads the
		// system property directly.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			model = getModelByQuery(context);
		}
		Logger.testPrint("getModelByQuery：" + model);
		// Also covers a null result from getModelByQuery, because TextUtils.isEmpty treats null as
		// empty.
		if (TextUtils.isEmpty(model)) {
			try {

				// Calls the hidden SystemProperties.get(String) through reflection. If reflection
				// fails, the method returns the current value, which can be null after a failed
				// provider query.
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method method = clazz.getMethod("get", new Class[]{String.class});
				model = (String) method.invoke(clazz, new Object[]{"ro.svp.modelname"});
			} catch (Exception e) {
				return model;
			}
			try {
				// Only logs. An empty name is still returned as is.
				if (model.isEmpty()) {
					java.util.logging.Logger.getLogger("Log").warning("Can not get ModelName.");
				}
				Logger.testPrint("ro.svp.modelname：" + model);
			} catch (Exception e) {

			}
		}
		return model;
	}

	/**
	 * Queries the model name from the model variation provider.
	 *
	 * @param context
	 * @return model name, or null if not found
	 */
	public static String getModelByQuery(Context context) {
		Cursor cursor = null;
		String modelName = null;

		try {
			// Selects the value column of the row whose key is model_name and reads the first row
			// only. Any exception is swallowed, leaving null, and the finally block closes the
			// cursor in every case.
			cursor = context.getContentResolver().
					query(Uri.parse("content://com.draratro.dtv.provider.modelvariation/info"),
							new String[]{"value"},
							"key = ?", new String[]{"model_name"}, null);
			if (cursor != null && cursor.moveToFirst()) {
				modelName = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return modelName;
	}

	/**
	 * Returns Build.MODEL. This differs from getModel, which reads the model name from the
	 * provider or a system property.
	 */
	public static String getModelName() {
		return Build.MODEL;
	}

	/**
	 * Returns the app version name.
	 *
	 * @return version name, empty if not found
	 */
	public static String getVersionName(Context context) {
		String version = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			// On lookup failure the result stays "". It can also be null if the package has no
			// versionName.
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns the version string made of version name, build time and project stage.
	 *
	 * @param context
	 * @return version string
	 */
	public static String getVersion(Context context) {
		// The result has the form "Ver.<versionName>-<build time>-<stage short name>", with the
		// build time formatted by getCompileTime.
		String version = "Ver." + getVersionName(context);
		version += "-" + getCompileTime(context);
		version += "-" + Config.PROJECT_STAGE.getShortName();
		return version;
	}

	/**
	 * Returns the build time taken from the APK manifest entry.
	 *
	 * @return build time, or "error" on failure
	 */
	public static String getCompileTime(Context context) {
		File apkFile = new File(context.getApplicationInfo().sourceDir);

		try {
			ZipFile zipFile = new ZipFile(apkFile);
			// Uses the zip modification time of the manifest entry inside the installed APK as the
			// build time.
			ZipEntry entry = zipFile.getEntry("META-INF/MANIFEST.MF");
			Date manifestDate = new Date(entry.getTime());
			// The pattern kk gives hours 1–24, so a build at midnight shows as 24:mm.
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd'-'kk:mm");
			zipFile.close();
			return sdf.format(manifestDate);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * Replaces the query of the given URL with device and app information.
	 *
	 * @param context
	 * @return URL with the added parameters
	 */
	public static String addInformationToUrl(Context context, String baseUrl) {
		// clearQuery drops every parameter already in baseUrl before the nine below are appended.
		// The builder percent-encodes each value.
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		builder.clearQuery();
		builder.appendQueryParameter("version", ActivityUtil.getVersionName(context));
		builder.appendQueryParameter("uuid", SaveData.from(context).getUuid());
		builder.appendQueryParameter("model", ActivityUtil.getModelName());
		builder.appendQueryParameter("apilevel", String.valueOf(Build.VERSION.SDK_INT));
		builder.appendQueryParameter("availflag", String.valueOf(ActivityUtil.getAvailState(context)));
		// "model" carries Build.MODEL and "modelname" carries the value from getModel, so the two
		// can differ.
		builder.appendQueryParameter("modelname", ActivityUtil.getModel(context));
		builder.appendQueryParameter("adid", ActivityUtil.getPreferenceADID(context));
		builder.appendQueryParameter("adoptoutflg", String.valueOf(ActivityUtil.getPreferenceAdOptoutFlg(context)));
		boolean isInstalledPackage = isPackageInstalled(context, NOTICE_PACKAGE_NAME);
		builder.appendQueryParameter("noticecenterflg", isInstalledPackage ? "1" : "0");
		return builder.build().toString();
	}

	/**
	 * Adds the channelbrowsable parameter (0: channel is browsable, 1: not browsable) to the URL.
	 *
	 * @param context
	 * @return URL with the added parameter
	 */
	public static String addChannelBrowsableToUrl(Context context, String baseUrl) {
		// Unlike addInformationToUrl, this keeps the existing query. The parameter is added only
		// when a channel ID is stored (non-zero) and the channel row is found.
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

		long channelId = ActivityUtil.getChannelId(context);
		if (0 != channelId) {
			// try-with-resources closes the cursor even when Channel.fromCursor throws.
			try (Cursor cursor = context.getContentResolver()
					.query(TvContractCompat.buildChannelUri(channelId),
							null,
							null,
							null,
							null)) {
				if (cursor != null && cursor.moveToNext()) {
					Channel channel = Channel.fromCursor(cursor);
					// The value is inverted: a browsable channel sends 0, and a hidden one sends
					// 1.
					builder.appendQueryParameter("channelbrowsable", String.valueOf(channel.isBrowsable() ? 0 : 1));
				}
			}
		}
		return builder.build().toString();
	}

	public static String getPlayerSchemeParameter(String schemeData) {
		// Returns everything after the first "video_url=", including any later parameters. For
		// example, "a?video_url=v&x=1" yields "v&x=1", and input without the marker yields "".
		int videoUrlIndex = schemeData.indexOf("video_url=");
		if (-1 != videoUrlIndex) {
			schemeData = schemeData.substring(videoUrlIndex + "video_url=".length());
		} else {
			schemeData = "";
		}
		return schemeData;
	}

	public static String getGlobalSearchData(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to null, not "", so callers must check for null.
		return pref.getString(PreferenceParam.PREFERENCES_KEY_GLOBAL_SEARCH_DATA, null);
	}

	public static void setGlobalSearchData(Context context, String searchData) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_GLOBAL_SEARCH_DATA, searchData).commit();
	}

	/**
	 * Checks whether the app was updated since the stored version.
	 *
	 * @return true if the installed version code is newer than the stored one
	 */
	public static boolean isAppUpdate(Context context) {
		// Uses the same comparison as isFirstBootAfterUpdate, so it is true when nothing is stored
		// yet.
		return getPreferenceAppVersion(context) < getVersionCode(context);
	}

	/**
	 * Stores the app launch flag.
	 *
	 * @param launch launch flag
	 */
	public static void setAppLaunch(Context context, boolean launch) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean(PreferenceParam.PREFERENCES_KEY_APP_LAUNCH, launch).commit();
	}

	/**
	 * Returns the app launch flag.
	 *
	 * @param context
	 * @return stored flag, true if not set
	 */
	public static boolean getAppLaunch(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true. executeReceivedIntent writes false before it follows a recommend deep
		// link.
		return pref.getBoolean(PreferenceParam.PREFERENCES_KEY_APP_LAUNCH, true);
	}

	/**
	 * Returns the stored OBS cooperation package list.
	 *
	 * @param context
	 * @return list of package names
	 */
	public static ArrayList<String> getObsCoopList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> obsCoopList = new ArrayList<>();
		String packages = pref.getString(PreferenceParam.PREFERENCES_KEY_OBS_COOP_LIST, null);
		// Unlike getWatchNextIdList, empty pieces are kept, so "a,,b" gives [a, "", b]. Trailing
		// empty pieces are dropped by split.
		if (!TextUtils.isEmpty(packages)) {
			Collections.addAll(obsCoopList, packages.split(","));
		}
		return obsCoopList;
	}

	/**
	 * Stores the OBS cooperation package list.
	 *
	 * @param packages comma-separated package names
	 */
	public static void setObsCoopList(Context context, String packages) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_OBS_COOP_LIST, packages).commit();
	}

	/**
	 * Returns the stored notice OBS cooperation package list.
	 *
	 * @return list of package names
	 */
	public static ArrayList<String> getNoticeObsCoopList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> noticeObsCoopList = new ArrayList<>();
		String packages = pref.getString(PreferenceParam.PREFERENCES_KEY_NOTICE_OBS_COOP_LIST, null);
		if (!TextUtils.isEmpty(packages)) {
			Collections.addAll(noticeObsCoopList, packages.split(","));
		}
		return noticeObsCoopList;
	}

	/**
	 * Stores the notice OBS cooperation package list.
	 *
	 * @param packages comma-separated package names
	 */
	public static void setNoticeObsCoopList(Context context, String packages) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_NOTICE_OBS_COOP_LIST, packages).commit();
	}

	/**
	 * Stores the default WebView user agent.
	 */
	public static void setWebViewUserAgent(Context context, String userAgent) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_DEFAULT_USER_AGENT, userAgent).commit();
	}

	/**
	 * Returns the stored default WebView user agent.
	 */
	public static String getWebViewUserAgent(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PreferenceParam.PREFERENCES_KEY_DEFAULT_USER_AGENT, "");
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only the NameNotFoundException result is used. The GET_ACTIVITIES data is discarded.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Stores the date for removing AddWatchNext entries.
	 *
	 * @param date stored as yyyy/MM/dd
	 */
	public static void setRemoveAddWatchNextDate(Context context, Calendar date) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Stores only the date part, so time of day is lost.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		pref.edit().putString(PreferenceParam.PREFERENCES_KEY_REMOVE_ADD_WATCH_NEXT_DATE, sdf.format(date.getTime())).commit();
	}

	/**
	 * Returns the stored date for removing AddWatchNext entries.
	 *
	 * @return stored date, or null if not set or unparsable
	 */
	public static Calendar getRemoveAddWatchNextDate(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try {
			// A missing value parses "" and throws. That case, and any malformed value, returns
			// null. A parsed date comes back as a Calendar at local midnight.
			Date date = sdf.parse(pref.getString(PreferenceParam.PREFERENCES_KEY_REMOVE_ADD_WATCH_NEXT_DATE, ""));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The default interval applies until a value is stored.
	 */
	public static long getNoticeInterval(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Config.DEFAULT_INTERVAL is used until setNoticeInterval stores a value.
		return pref.getLong(PreferenceParam.PREFERENCES_KEY_NOTICE_INTERVAL, Config.DEFAULT_INTERVAL);
	}

	public static void setNoticeInterval(Context context, long interval) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putLong(PreferenceParam.PREFERENCES_KEY_NOTICE_INTERVAL, interval).commit();
	}

	public static boolean getRecoveryJsonEmpty(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false.
		return pref.getBoolean(PreferenceParam.PREFERENCES_KEY_RECOVERY_JSON_EMPTY, false);
	}

	public static void setRecoveryJsonEmpty(Context context, boolean isEmpty) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean(PreferenceParam.PREFERENCES_KEY_RECOVERY_JSON_EMPTY, isEmpty).commit();
	}

	public static boolean isSecurityConcernChecked(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// These keys are literal strings rather than PreferenceParam constants. Renaming them
		// would lose values already saved on devices.
		return pref.getBoolean("PREFERENCES_KEY_SECURITY_CONCERN_CHECKED", false);
	}

	public static void setSecurityConcernChecked(Context context, boolean checked) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean("PREFERENCES_KEY_SECURITY_CONCERN_CHECKED", checked).commit();
	}

	public static void setUserAnnouncementChecked(Context context, boolean checked) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean("PREFERENCES_KEY_USER_ANNOUNCEMENT_CHECKED", checked).commit();
	}

	public static long getLastDbUpdateTime(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getLong("PREFERENCES_KEY_LAST_DB_UPDATE_TIME", 0L);
	}

	public static void setLastDbUpdateTime(Context context, long time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putLong("PREFERENCES_KEY_LAST_DB_UPDATE_TIME", time).commit();
	}

	/**
	 * @param keyCode
	 * @return true if the key is a number key (0-12), false otherwise
	 */
	public static boolean isNumberDispatchKeyEvent(int keyCode) {
		// Accepts KEYCODE_0 through KEYCODE_9 plus KEYCODE_11 and KEYCODE_12. KEYCODE_10 is not in
		// the list, so it returns false.
		if (keyCode != KeyEvent.KEYCODE_11 &&
				keyCode != KeyEvent.KEYCODE_12 &&
				keyCode != KeyEvent.KEYCODE_0 &&
				keyCode != KeyEvent.KEYCODE_1 &&
				keyCode != KeyEvent.KEYCODE_2 &&
				keyCode != KeyEvent.KEYCODE_3 &&
				keyCode != KeyEvent.KEYCODE_4 &&
				keyCode != KeyEvent.KEYCODE_5 &&
				keyCode != KeyEvent.KEYCODE_6 &&
				keyCode != KeyEvent.KEYCODE_7 &&
				keyCode != KeyEvent.KEYCODE_8 &&
				keyCode != KeyEvent.KEYCODE_9) {
			return false;
		}
		return true;
	}
}
