/*
 * Runs the whole app in one test method, a screen at a time: each ActivityController is torn down
 * before the next screen is built from the intent the last one started. AppFlow plays the device's
 * part, while printToasts, describe and saveScreen report each step on standard output and into
 * the target folder. The run ends early, without failing, when the photo is missing, the crop
 * screen closes itself or no preview is started.
 */
package com.solnezo.round.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solnezo.round.image.crop.CropOverlay;
import com.solnezo.round.image.crop.ImageCropActivity;
import com.solnezo.round.image.crop.ImageCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: the part of the device that Robolectric leaves out. It puts the photo named by
 * -Dphoto into the media store, answers MainActivity's picker with it, builds each screen the app
 * asks for, optionally drags the crop box by -Dmove=DX,DY, presses the crop button and prints
 * what happened. Run: mvn -q test -Dtest=AppLauncher -Dphoto=/path/to/photo.jpg [-Dmove=DX,DY]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	/**
	 * Toasts already reported; printToasts prints only the latest toast, and only when
	 * ShadowToast's running count has grown past this.
	 */
	private int toastsShown = 0;

	@Test
	public void run() throws Exception
	{
		String photo = System.getProperty("photo");
		// Without a usable -Dphoto the method returns rather than fails, so a plain test run that
		// does not set it still passes.
		if (photo == null || !new File(photo).isFile())
		{
			System.out.println("AppLauncher: give an existing photo file with -Dphoto=/path/to/photo.jpg");
			return;
		}
		// Sends Robolectric's captured Log output to standard output, so the app's own log lines
		// show up between the printed steps.
		ShadowLog.stream = System.out;
		File out = new File("target");

		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		printToasts();
		Uri picked = AppFlow.putIntoMediaStore(new File(photo));
		System.out.println("picked: " + picked);
		Intent next = AppFlow.answerPick(main, picked);
		System.out.println("MainActivity finished: " + main.isFinishing());
		mainScreen.pause().stop().destroy();

		ActivityController<ImageCropActivity> cropScreen = AppFlow.openCrop(next);
		ImageCropActivity crop = cropScreen.get();
		// A crop screen that finishes during setup has no image to show, so it is closed and the
		// run stops.
		if (crop.isFinishing())
		{
			System.out.println("ImageCropActivity finished: nothing to crop in " + photo);
			cropScreen.pause().stop().destroy();
			return;
		}
		ImageCropView cropView = (ImageCropView) crop.findViewById(R.id.image_crop_view);
		System.out.println("crop box: " + describe(cropView));
		String move = System.getProperty("move");
		if (move != null)
		{
			String[] d = move.split(",");
			RectF box = AppFlow.cropRect(cropView);
			// The drag starts at the box centre, so it moves the box; starting on an edge would
			// resize it instead.
			AppFlow.drag(cropView, box.centerX(), box.centerY(), Float.parseFloat(d[0].trim()), Float.parseFloat(d[1].trim()));
			System.out.println("crop box after move " + move + ": " + describe(cropView));
		}
		saveScreen(crop, new File(out, "crop-screen.png"));

		crop.findViewById(R.id.image_crop_button).performClick();
		printToasts();
		System.out.println("ImageCropActivity finished: " + crop.isFinishing());
		// Null when saving failed and the crop screen stayed open; the run then ends with that
		// screen left up.
		Intent preview = shadowOf(crop).getNextStartedActivity();
		if (preview == null)
			return;
		cropScreen.pause().stop().destroy();
		String saved = preview.getStringExtra("EXTRA_IMAGE_PATH");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved, bounds);
		System.out.println("saved: " + saved + " " + bounds.outWidth + "x" + bounds.outHeight);
		System.out.println("media scan: " + ShadowMediaScannerConnection.getSavedPaths());
		File copy = new File(out, new File(saved).getName());
		Files.copy(new File(saved).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("copied to: " + copy.getPath());

		// Built from the intent the crop screen started, so the preview gets EXTRA_IMAGE_PATH
		// exactly as on a device.
		ImagePreViewActivity shown = Robolectric.buildActivity(ImagePreViewActivity.class, preview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("ImagePreViewActivity EXTRA_IMAGE_PATH: " + shown.getIntent().getStringExtra("EXTRA_IMAGE_PATH"));
		System.out.println("ImagePreViewActivity finished: " + shown.isFinishing());
		saveScreen(shown, new File(out, "preview-screen.png"));
	}

	/**
	 * Gives the box two ways: in screen pixels from CropOverlay's cropRect field, and in image
	 * pixels from its getters.
	 */
	private static String describe(ImageCropView view) throws Exception
	{
		CropOverlay overlay = AppFlow.overlay(view);
		return "on screen " + AppFlow.cropRect(view).toShortString() + ", in the image " + overlay.getCropLeft() + ","
				+ overlay.getCropTop() + " " + overlay.getCropWidth() + "x" + overlay.getCropHeight();
	}

	private void printToasts()
	{
		if (ShadowToast.shownToastCount() > toastsShown)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toastsShown = ShadowToast.shownToastCount();
	}

	private static void saveScreen(Activity activity, File file) throws Exception
	{
		View screen = activity.getWindow().getDecorView();
		// Draws the whole window at its laid-out size; a window of zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen: " + file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
