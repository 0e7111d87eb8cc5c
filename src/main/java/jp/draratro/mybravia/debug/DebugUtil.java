/*
 * Development helpers that log display metrics and device accounts through Logger, clear or
 * measure an ImageCache, toggle a developer panel and launch a web activity with a script URI. The
 * two asset readers share one pattern: open the asset, copy it into memory with
 * GlobalSearchService.copyStream, decode it as UTF-8 and parse it as a JSONObject. One stores the
 * result in default shared preferences and the other returns it. Failures are printed rather than
 * thrown, so callers cannot tell success from failure except by a null return.
 */
package jp.draratro.mybravia.debug;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.draratro.mybravia.define.PreferenceParam;
import jp.draratro.mybravia.globalsearch.GlobalSearchService;
import jp.draratro.mybravia.recommendation.ImageCache;

import org.json.JSONObject;

/**
 该类DebugUtil, 这个类中定义了一些在开发和debug时使用的操作办法。
 */

public class DebugUtil {
	/** 这种方法很方便，可以输出信息到控制台 **/
	public static void dumpDisplay(Display display) {
		// getMetrics fills the passed object in place, so the DisplayMetrics must exist before its
		// fields are read.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
        Logger.d("widthPixels=" + String.valueOf(metrics.widthPixels));
        Logger.d("heightPixels=" + String.valueOf(metrics.heightPixels));
        Logger.d("xdpi=" + String.valueOf(metrics.xdpi));
        Logger.d("ydpi=" + String.valueOf(metrics.ydpi));
        Logger.d("density=" + String.valueOf(metrics.density));
        Logger.d("scaledDensity=" + String.valueOf(metrics.scaledDensity));
        Logger.d("width=" + String.valueOf(display.getWidth()));
        Logger.d("Height=" + String.valueOf(display.getHeight()));
        Logger.d("getOrientation=" + String.valueOf(display.getOrientation()));
        Logger.d("getRefreshRate=" + String.valueOf(display.getRefreshRate()));
        Logger.d("getPixelFormat=" + String.valueOf(display.getPixelFormat()));
        Logger.d("getRotation=" + String.valueOf(display.getRotation()));
	}

    /** 这种方法很方便，可以在控制台上输出的设备帐户信息 **/
	public static void dumpAccounts(Context context) {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts= manager.getAccounts();
		for(Account a : accounts) {
			Logger.d("account.name=" + a.name
					+ " type=" + a.type
					+ " describeContents=" + a.describeContents()
					+ " hash=" + a.hashCode());
		}
	}

    /** 这种方法很方便，可以删除所有图像缓存 **/
	public static void clearImageCache(ImageCache imageCache) {
		// The IOException is printed and swallowed, so callers cannot tell whether clearing
		// succeeded.
		try {
			imageCache.clearAll();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /** 这种方法很方便，可以显示图像缓存大小（KByte单位） **/
	public static void debugImageCache(ImageCache imageCache) {
		// Integer division truncates, so a 1535-byte cache logs as 1Kbyte and anything under 1024
		// bytes logs as 0Kbyte.
		Logger.d(String.valueOf(imageCache.getSize() / 1024) + "Kbyte");
	}

	/** 切换窗口visible，在需要开发模式才会显示的视图 **/
	public static void notifyDevPanelVisibleSetChangeView(View devPanel) {
		// 0 is View.VISIBLE, so a visible panel becomes GONE and an INVISIBLE or GONE panel
		// becomes VISIBLE.
		if(0==devPanel.getVisibility()) {
			devPanel.setVisibility(View.GONE);
		} else {
			devPanel.setVisibility(View.VISIBLE);
		}
	}

	/** 为了调试，开启SubWebViewActivity，执行javascript:alert() **/
	public static void debugSubWebviewActivityIntent(Context activity) {
		// The explicit package and class name send the intent to that activity in this app instead
		// of letting the system resolve the javascript: URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("jp.draratro.mybravia", "jp.draratro.mybravia.SubWebViewActivity");
		intent.setData(Uri.parse("javascript:alert();"));
		activity.startActivity(intent);
	}

	/**  全局搜索的测试数据加载  **/
	public static void loadGlobalSearchTestData(Context context, String aName) {

		InputStream in = null;
		try {
			in = context.getAssets().open(aName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GlobalSearchService.copyStream(in, out);
			// Parsing before storing means a malformed asset throws and nothing is written. The
			// stored string is the re-serialized JSON, not the raw file text, so whitespace and
			// key order may differ.
			JSONObject jsonData = new JSONObject(new String(out.toByteArray(), "UTF-8"));

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// commit() writes synchronously and returns only after the write finishes.
			preferences.edit().putString(PreferenceParam.PREFERENCES_KEY_GLOBAL_SEARCH_DATA, jsonData.toString()).commit();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != in) {
				try {
					// Close failures are ignored so they cannot replace the outcome of the try
					// block.
					in.close();
				} catch (Exception e) {}
			}
		}

	}

	/**
	 * assets直下のJSONファイルを読み込み、文字列として返す
	 */
	public static String getJsonTextFromAssets(Context context, String aName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(aName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GlobalSearchService.copyStream(in, out);
			JSONObject json = new JSONObject(new String(out.toByteArray(), "UTF-8"));
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != in) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
		// Reached when the asset is missing or does not hold a JSON object, because the exception
		// is caught and control falls through to here.
		return null;
	}

	/**   加载url调试  **/
	public static void loadUrl(WebView webview, String url) {
		webview.loadUrl(url);
	}

}
