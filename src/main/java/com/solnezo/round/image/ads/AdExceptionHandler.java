/*
 * Process-wide handler that logs and swallows uncaught exceptions from threads whose names start
 * with "AdWorker". Every other exception goes to the handler captured by its AdController, or is
 * rethrown wrapped when none was captured.
 */
package com.solnezo.round.image.ads;

import android.util.Log;

final class AdExceptionHandler implements Thread.UncaughtExceptionHandler
{
	final AdController controller;

	AdExceptionHandler(AdController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable e)
	{
		if (thread.getName().startsWith("AdWorker"))
		{
			Log.w("ADMOB", "AdWorker thread thrown an exception.", e);
		}
		else
		{
			if (controller.defaultHandler != null)
			{
				controller.defaultHandler.uncaughtException(thread, e);
			}
			else
			{
				throw new RuntimeException("No default uncaught exception handler.", e);
			}
		}
	}
}
