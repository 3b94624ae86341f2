package com.solnezo.round.image.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdController
{
	/** 애드몹 객체 **/
	private AdView adView = null;

	/**
	 * This captures the handler that was installed before the controllers' handler, so other
	 * crashes can be passed on to it.
	 */
	final Thread.UncaughtExceptionHandler defaultHandler;

	public AdController(AdView adView)
	{
		this.adView = adView;

		// Each new controller installs a new process-wide handler. It takes over the previous handler
		// of an earlier controller instead of wrapping that controller's handler, so the chain does
		// not grow and only the latest controller stays reachable.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		defaultHandler = (current instanceof AdExceptionHandler)
				? ((AdExceptionHandler) current).controller.defaultHandler
				: current;
		Thread.setDefaultUncaughtExceptionHandler(new AdExceptionHandler(this));
	}

	public final void loadAd()
	{
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		this.adView.loadAd(adRequest);
	}

	public final void destroy()
	{
		if(adView != null)
			adView.destroy();
	}
}
