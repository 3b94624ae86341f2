// Stand-in for Google Mobile Ads' AdView (AdMob is served by no registry here; ads are not
// rebuilt). A plain View usable from a layout; it loads nothing over the network and only logs
// each load, with its test devices, and each destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	static final String TAG = "AdView";

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Skips the library's check that ad size and unit id are set.
	 */
	public void loadAd(AdRequest request)
	{
		Log.i(TAG, "loadAd test devices " + request.getTestDevices());
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");
	}
}
