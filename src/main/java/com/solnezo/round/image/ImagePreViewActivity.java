/*
 * Shows the saved rounded image whose path arrives in the "EXTRA_IMAGE_PATH" extra. It offers
 * three buttons: close, share the file through a chooser, or start MainActivity to pick another
 * photo. The banner ad is loaded before the extra is checked, so the controller exists even when
 * the screen finishes early, and onDestroy releases it.
 */
package com.solnezo.round.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.solnezo.round.image.ads.AdController;

import java.io.File;

public class ImagePreViewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set only after onCreate finds the extra; the share button reads it to build the stream URI.
	 */
	private String imagePath = null;
	private AdController adController = null;

	@Override
	public void onClick(View button)
	{
		switch(button.getId())
		{
		case R.id.image_close_button:
			finish();
			break;
		case R.id.image_open_button:
			// Opens the photo picker again and closes this preview so it does not stay on the back
			// stack.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.image_share_button:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			// The share stream is the file:// URI of the saved file.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			// The chooser lists the apps that accept ACTION_SEND with an image stream.
			startActivity(Intent.createChooser(share, "Choose"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pre_view);
		
		adController = new AdController((AdView)findViewById(R.id.ADMobAD));
		adController.loadAd();

		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}

		String path = intent.getStringExtra("EXTRA_IMAGE_PATH");
		if(path == null)
		{
			finish();
			return;
		}

		imagePath = path;
		ImageView preView = (ImageView)findViewById(R.id.image_pre_view);
		preView.setImageURI(Uri.parse(imagePath));

		findViewById(R.id.image_close_button).setOnClickListener(this);
		findViewById(R.id.image_share_button).setOnClickListener(this);
		findViewById(R.id.image_open_button).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(adController != null)
		{
			adController.destroy();
		}
	}
}
