package com.solnezo.round.image.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdController
{
	/** 애드몹 객체 **/
	private AdView adView = null;

	/**
	 * This captures the handler that was installed before this controller replaced it, so other
	 * crashes can be passed on to it.
	 */
	final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public AdController(AdView adView)
	{
		this.adView = adView;

		// Each new controller installs a new process-wide handler that wraps whichever handler was
		// current when it was created.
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
