/*
 * Entry activity that starts one GameController on startApp and stops it on destroyApp, keeping
 * both itself and the controller in static fields.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public class GloftUNOG extends javax.microedition.midlet.MidletActivity
{
	public static GloftUNOG                    instance           = null;

	private static GameController              demoController     = null;
	public static boolean                      isDemo             = true;

	public GloftUNOG()
	{
		instance = this;
	}

	@Override
	public final void startApp()
	{
		isDemo = false;
		new StringBuffer().append("isDemo ").append(isDemo).toString();

		if (demoController == null)
		{
			demoController = new GameController(this, javax.microedition.graphics.DisplayManager.getInstance(this));
			demoController.start();
		}
	}

	@Override
	public final void destroyApp()
	{
		// Assumes startApp ran first; clearing the field lets the next startApp build a fresh
		// controller.
		demoController.stop();
		demoController = null;
	}
}
