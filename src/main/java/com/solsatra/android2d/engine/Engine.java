package com.solsatra.android2d.engine;

import com.solsatra.android.LATAM.GloftUNOG.AppInfo;

public final class Engine extends Module {

	/**
	 * The singleton instance of this class
	 */
	private static Engine instance = null;
	private static AppInfo appInfo = null;

	/**
	 * Protected constructor for this singleton
	 */
	protected Engine() {
		super();
	}

	/**
	 * appInfo is only set by initialize, so this and the other static calls need initialize to
	 * have run first.
	 */
	public static void dispatchEvent(int eventID, Object[] params) {
		appInfo.dispatch(eventID, params);
	}

	/**
	 * Only the first call creates instance and appInfo. Later calls return the same instance and
	 * ignore their arguments.
	 */
	public static Engine initialize(String appName, String appVersion, String appAuthor, String binName) {

		if (instance == null) {
			instance = new Engine();
			appInfo = AppInfo.create(appName, appVersion, appAuthor, binName);
		}

		return instance;
	}

	public static void pauseEngine() {
		appInfo.pause();
	}

	public static void resumeEngine() {
		appInfo.resume();
	}

	public static int getEngineState() {
		return appInfo.getState();
	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return the singleton instance of this class
	 */
	public static Engine getInstance() {
		return instance;
	}

}
