package root.util;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

/**
 * Manager for Root
 */
public class RootManager {

	public static void logDebug(String log) {
		Log.d("RootManager", log);
	}
	
	public static void logDebugTagged(String tag, String log) {
		Log.d("RootManager::" + tag, log);
	}
	
	/**
	 * Throws if the calling method runs on the main UI thread
	 */
	public static void ensureNotMainThread() {
		// Compares loopers by identity. A thread with no looper gets null here and passes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Please do not call this fuction on UI thread");
		}
	}
	
	/**
	 * Last command id handed out
	 */
	public static int commandId = 0;


	/**
	 * Return a new Command Id
	 * 
	 * 
	 * @return next available command id
	 */
	public static synchronized int nextCommandId() {
		commandId++;
		
		logDebug("Return a command id " + commandId);
		return commandId;
	}


	public static boolean isAndroid42() {
		// True only for API level 17 exactly, not for 17 and above.
		if (Build.VERSION.SDK_INT == 17) {
			return true;
		}
		return false;
	}
}
