/*
 * Finds the current process's name by trying, in order: the Android P API,
 * ActivityThread.currentProcessName via reflection, /proc/<pid>/cmdline, and finally
 * ActivityManager's running-process list. The first non-empty answer is cached in a static field.
 * It also reports whether a service with a given class name is among the running services.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

	/**
	 * Null or empty means not yet found; each attempt overwrites it, so a failed lookup is retried
	 * on the next call.
	 */
	private static String cachedProcessName;

	/**
	 * 通过反射API获取当前进程名
	 */
	private static String getProcessNameByReflection() {
		String processName = null;
		try {
			@SuppressLint("PrivateApi")
			final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName");
			declaredMethod.setAccessible(true);
			final Object invoke = declaredMethod.invoke(null);
			if (invoke instanceof String) {
				processName = (String) invoke;
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return processName;
	}

	@SuppressLint("NewApi")
	private static String getProcessNameByApi() {
		// Application.getProcessName exists from API 28; earlier releases return null here and
		// fall through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = Application.getProcessName();
			return processName;
		}
		return null;
	}

	/**
	 * 通过读取文件来获取进程名
	 */
	private static String getProcessNameFromProc() {
		BufferedReader reader = null;
		String processName = null;
		try {
			// cmdline holds the name followed by a NUL byte; ISO-8859-1 maps each byte to exactly
			// one char.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
			int c;
			final StringBuilder processNameBuilder = new StringBuilder();
			// Stops at the first NUL (read returns 0) or at end of file (−1), so arguments after
			// the name are left out.
			while ((c = reader.read()) > 0) {
				processNameBuilder.append((char) c);
			}
			processName = processNameBuilder.toString();
		} catch (final Exception e) {
			processName = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return processName;
	}

	/**
	 * 获取当前进程名
	 */
	public static String getProcessName(final Context context) {
		String processName;
		if (!TextUtils.isEmpty(cachedProcessName)) {
			return cachedProcessName;
		}
		processName = cachedProcessName = getProcessNameByApi();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		processName = cachedProcessName = getProcessNameByReflection();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		processName = cachedProcessName = getProcessNameFromProc();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		// Reached only when all three earlier sources gave null or empty.
		processName = cachedProcessName = getProcessNameFromActivityManager(context);
		return processName;
	}

	private static String getProcessNameFromActivityManager(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return null;
		}
		String currentProcessName = null;
		// Polls every 100 ms until this pid appears, blocking the calling thread meanwhile. It
		// returns null only when no ActivityManager is available, and an interrupt is printed and
		// polling continues.
		while (true) {
			final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				for (final ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
					if (processInfo.pid == android.os.Process.myPid()) {
						currentProcessName = processInfo.processName;
						break;
					}
				}
			}
			if (TextUtils.isEmpty(currentProcessName)) {
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return currentProcessName;
	}

	/**
	 * 判断一个服务是否在运行
	 */
	public static boolean isServiceRunning(final Context mContext, final String className) {
		if (mContext == null) return false;
		boolean isRunning = false;
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) return false;
		// Checks at most 200 running services and matches the full class name exactly.
		final List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(200);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			final ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
			if (runningServiceInfo.service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
