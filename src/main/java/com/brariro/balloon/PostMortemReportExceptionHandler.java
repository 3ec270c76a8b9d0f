package com.brariro.balloon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/** Damage reports
 * 
 * Records uncaught exceptions, and the reports that the game submits,
 * in a file in the activity's files folder and in the log.
 */
public class PostMortemReportExceptionHandler implements Thread.UncaughtExceptionHandler, Runnable {

	private Activity mActivity;
	// The handler that was the default before run(); crashes are handed on to it
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public PostMortemReportExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	/** run
	 * 	Hooks this handler up with the system, keeping the default one
	 */
	public void run() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** submit
	 * 	Records a report and lets the game go on
	 */
	public void submit(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		String report = "Time: " + new Date() + "\nVersion: " + getVersionName() + "\n" + trace;
		Log.e(getClass().getName(), report);
		try {
			OutputStreamWriter writer = new OutputStreamWriter(mActivity.openFileOutput("report_" + System.currentTimeMillis() + ".txt", Context.MODE_APPEND));
			writer.write(report);
			writer.close();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "submit() - unable to write the report: " + ex);
		}
	}

	public void uncaughtException(Thread thread, Throwable e) {
		submit(e);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, e);
		}
	}

	private String getVersionName() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "unknown";
		}
	}
}
