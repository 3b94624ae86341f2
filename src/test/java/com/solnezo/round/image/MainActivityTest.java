/*
 * Tests MainActivity's one step in the flow: on start it toasts and asks for a gallery pick; a
 * picked image is handed to ImageCropActivity and a cancelled pick ends it with nothing started.
 * The media-store row has no file behind it, since only its URI is passed on.
 */
package com.solnezo.round.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.solnezo.round.image.crop.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void pickedPhotoOpensTheCropScreenAndMainFinishes()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The select_photo toast is already shown once setup returns.
		assertEquals(activity.getString(R.string.select_photo), ShadowToast.getTextOfLatestToast());

		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick is started for a result with exactly this request code.
		assertEquals(286261584, pick.requestCode);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(picked, crop.getData());
		assertEquals("image/*", crop.getType());
		assertEquals(picked, crop.getParcelableExtra("output"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledPickFinishesWithoutStartingAnything()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivity();

		// A cancelled pick comes back with no data intent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

		assertNull(shadowOf(activity).getNextStartedActivity());
		// MainActivity finishes whether or not the pick succeeded.
		assertTrue(activity.isFinishing());
	}
}
