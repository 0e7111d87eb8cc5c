/*
 * Wraps android.util.Log so that debug, warning, exception and native-heap messages are written
 * only when Config.PROJECT_STAGE is not PRODUCTION. Messages use the default tag unless one is
 * given. The shorter overloads delegate to the two-argument forms. A static flag set through
 * isStackTraceInfo decides whether the caller's class, method and line are prefixed. Caller lookup
 * uses fixed stack depths, so it names the right frame only on the expected chain of calls.
 */
package jp.draratro.mybravia.debug;

import android.os.Debug;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.draratro.mybravia.Config;

/**
 * @summary ロガーです(ログ応じてフィルタや整形出力をお願いする)
 * フィルタの例) adb logcat -s "MyBravia:D"
 */

public class Logger {

	/** TAGのデフォルト名定義 */
	private static final String TAG = "MyBravia";

	/**
	 * スタックトレースの情報を付加するか否か
	 * 無指定の場合、デフォルトはfalse
	 */
	private static boolean isStackTraceInfo = false;

	/**
	 * スタックトレースの情報を付加するか否かを記録する
	 * @param isStackTraceInfo
	 */
	public static void isStackTraceInfo(boolean isStackTraceInfo) {
		// The flag is static, so setting it changes output for every later call anywhere in the
		// process.
		Logger.isStackTraceInfo = isStackTraceInfo;
	}

	/**
	 * デフォルトのTAG名でデバッグログとしてメッセージを表示
	 */
	public static void d() {
		d(TAG, "");
	}

	/**
	 * デフォルトのTAG名でデバッグログとしてメッセージを表示
	 * @param msg
	 */
	public static void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * デバッグログとしてメッセージを表示
	 * @summary
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (Config.PROJECT_STAGE != Config.ProjectStage.PRODUCTION) {
			// A null message becomes an empty string, and an empty string then forces the caller
			// prefix. So d() and d(null) log the caller's location rather than a blank line.
			if(null == msg) {
				msg = "";
			}

			// 付加情報がなければ、簡素にログを出す
			if(true == isStackTraceInfo || true == msg.equals("")) {
				// 付加情報を加えてログ出力する
				Log.d(tag, getStackTraceInfo() + " " +  msg);

			} else {
				Log.d(tag, msg);
			}
		}
	}

	/**
	 * 実行中のコードのメタ情報を取得
	 * @return String ex. MBDialogtFragment#notifyDialogCreated:50
	 */
	@SuppressWarnings("unused")
	private static String getMetaInfo() {
		// Index 4 is a fixed depth into the current thread's stack and picks the intended frame
		// only while the frames above it stay the same.
		return getMetaInfo(Thread.currentThread().getStackTrace()[4]);
	}

	/**
	 * コード情報をもとにString形式でメタ情報を取得
	 * @return String ex. MBDialogtFragment#notifyDialogCreated:50
	 */
	public static String getMetaInfo(StackTraceElement targetStacktraceElement) {
		String classString = targetStacktraceElement.getClassName();
		// lastIndexOf gives -1 for a name without a package, so substring(0) keeps the whole name.
		// For "a.b.MBDialogFragment" it keeps "MBDialogFragment". A nested class keeps its
		// "$Inner" suffix.
		int classNameIndex = classString.lastIndexOf(".");
		classString = classString.substring(classNameIndex+1);

		return classString
				+ "#"
				+ targetStacktraceElement.getMethodName()
				+ ":"
				+ targetStacktraceElement.getLineNumber();
	}

	/**
	 * 警告ログとしてデフォルトのTAG名でメッセージを表示
	 */
	public static void w() {
		w(TAG, "");
	}

	/**
	 * デフォルトのTAG名で警告ログとしてメッセージを表示
	 * @param msg
	 */
	public static void w(String msg) {
		w(TAG, msg);
	}

	/**
	 * 警告ログとしてメッセージを表示
	 * @summary
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (Config.PROJECT_STAGE != Config.ProjectStage.PRODUCTION) {
			// Unlike d, an empty message here does not trigger the caller prefix; only the flag
			// does.
			if(null == msg) {
				msg = "";
			}

			// 付加情報がなければ、簡素にログを出す
			if(isStackTraceInfo) {
				Log.w(tag, getStackTraceInfo() + " " +  msg);

			} else {
				Log.w(tag, msg);
			}
		}
	}

	/**
	 * 例外をエラーログとしてデフォルトのTAG名で表示
	 * @param e
	 */
	public static void logException(Throwable e) {
		if (Config.PROJECT_STAGE != Config.ProjectStage.PRODUCTION) {
			// String.valueOf turns a null message into the text "null". The throwable is passed as
			// well, so its stack trace is logged.
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}

	/**
	 * デフォルトのTAG名でNative Heapの使用量を表示
	 */
	public static void heap() {
		heap(TAG);
	}

	/**
	 * ネイティブヒープの使用量を表示
	 */
	public static void heap(String tag) {
		if (Config.PROJECT_STAGE != Config.ProjectStage.PRODUCTION) {
			// Each size is in bytes and divided by 1024 with truncation, so 2047 bytes shows as
			// 1kb.
			Log.d(tag,
					"heap: " +
							"free=" + Long.toString(Debug.getNativeHeapFreeSize() / 1024) + "kb" +
							", allocated=" + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) + "kb" +
							", size=" + Long.toString(Debug.getNativeHeapSize() / 1024) + "kb"
			);
		}
	}

	/**
	 * 呼び出し元の自身のクラス・メソッド・インデックスを表示
	 * @return String ex. MBDialogtFragment#notifyDialogCreated:50
	 */
	private static String getStackTraceInfo() {

		// Depth 5 counts the stack lookup, this method and the logging overloads. A direct call to
		// d(tag, msg) or w(tag, msg) has one fewer logging frame, so the reported location moves
		// one frame further up the caller chain.
		StackTraceElement element = Thread.currentThread().getStackTrace()[5];

		String classString = element.getClassName();
		int classNameIndex = classString.lastIndexOf(".");
		classString = classString.substring(classNameIndex+1);

		return
				classString
				+ "#"
				+ element.getMethodName()
				+ "("
				+ element.getLineNumber()
				+ ")";
	}

	/**
	 * 時刻を取得
	 * @return String ex. 12:57:16
	 */
	public static String nowTime(){
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// Building a new SimpleDateFormat on each call avoids sharing a formatter that is not
		// thread-safe. HH gives the 24-hour clock in the device's default time zone.
		SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm:ss");
		return dataFormat.format(date);
	}

	/** テスト出力用（何もしない） */
	public static void testPrint(boolean b) {
	}

	public static void testPrint(String s) {
	}
	public static void testPrint(int i) {
	}

	public static void testPrint() {
	}
}
