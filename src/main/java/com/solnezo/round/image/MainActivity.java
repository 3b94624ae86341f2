/*
 * Entry screen with no layout of its own. It shows a hint toast, opens the gallery picker, and
 * passes the picked image's URI to ImageCropActivity. The URI goes both as the intent data and as
 * the "output" extra that the crop screen uses to place the saved file. It finishes after any
 * result.
 */
package com.solnezo.round.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solnezo.round.image.crop.ImageCropActivity;

public class MainActivity extends Activity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 286261584)
			{
				try
				{
					// 사진첩에서 이미지를 때려오는데 성공한 경우
					Uri original = data.getData();
					Intent intent = new Intent(MainActivity.this, ImageCropActivity.class);
					intent.setDataAndType(original, "image/*");
					// The same URI is the save target, so the crop is written into the original's
					// folder under a new name.
					intent.putExtra("output", original);
					startActivity(intent);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}				
			}
		}

		// Runs for canceled picks too, so backing out of the picker closes this screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Toast.makeText(this, R.string.select_photo, Toast.LENGTH_LONG).show();
		
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("vnd.android.cursor.dir/image");
		startActivityForResult(intent, 286261584);
	}
}
