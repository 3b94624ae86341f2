/*
 * Tests ImagePreViewActivity on a real saved crop: openAfterSave picks a 600x400 photo, presses
 * Crop and builds the preview from the intent the crop screen started. Each test then checks the
 * shown image or one button, and the last shows that an intent without a path closes the screen.
 */
package com.solnezo.round.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.solnezo.round.image.crop.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagePreViewActivityTest
{
	/** The preview as the crop screen opens it after saving a crop of a picked photo. */
	private static ImagePreViewActivity openAfterSave() throws Exception
	{
		File photo = AppFlow.photo("photo.png", 600, 400, 0xff22aa44);
		ImageCropActivity crop = AppFlow.openCrop(AppFlow.putIntoMediaStore(photo)).get();
		crop.findViewById(R.id.image_crop_button).performClick();
		// The started intent is used as is, so the preview receives the EXTRA_IMAGE_PATH the crop
		// screen chose.
		return Robolectric.buildActivity(ImagePreViewActivity.class, shadowOf(crop).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void showsTheSavedCropAndCloseFinishes() throws Exception
	{
		ImagePreViewActivity preview = openAfterSave();
		String saved = preview.getIntent().getStringExtra("EXTRA_IMAGE_PATH");
		ImageView shown = preview.findViewById(R.id.image_pre_view);

		// The shown drawable must be as wide as the saved file decodes, tying the view to that
		// file.
		assertEquals(BitmapFactory.decodeFile(saved).getWidth(), shown.getDrawable().getIntrinsicWidth());
		preview.findViewById(R.id.image_close_button).performClick();
		assertTrue(preview.isFinishing());
		// Close only finishes: no other screen is started.
		assertNull(shadowOf(preview).getNextStartedActivity());
	}

	@Test
	public void openStartsMainActivityAgainAndFinishes() throws Exception
	{
		ImagePreViewActivity preview = openAfterSave();

		preview.findViewById(R.id.image_open_button).performClick();

		assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		// Open starts MainActivity for a new pick and also finishes the preview.
		assertTrue(preview.isFinishing());
	}

	@Test
	public void shareOffersTheSavedFileToSendingApps() throws Exception
	{
		ImagePreViewActivity preview = openAfterSave();
		String saved = preview.getIntent().getStringExtra("EXTRA_IMAGE_PATH");

		preview.findViewById(R.id.image_share_button).performClick();

		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpg", share.getType());
		// The share intent carries the saved file as a file URI in EXTRA_STREAM, wrapped in a
		// chooser.
		assertEquals(Uri.fromFile(new File(saved)), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Unlike Open and Close, Share leaves the preview open.
		assertTrue(!preview.isFinishing());
	}

	@Test
	public void withoutAnImagePathItCloses()
	{
		// No EXTRA_IMAGE_PATH extra at all.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreViewActivity.class);

		assertTrue(Robolectric.buildActivity(ImagePreViewActivity.class, intent).setup().get().isFinishing());
	}
}
