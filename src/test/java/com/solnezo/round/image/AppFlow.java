package com.solnezo.round.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.solnezo.round.image.crop.CropOverlay;
import com.solnezo.round.image.crop.ImageCropActivity;
import com.solnezo.round.image.crop.ImageCropView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The part of the device that Robolectric leaves out, for AppLauncher and the tests. */
public final class AppFlow
{
	/** As a gallery app would: a media-store row whose _data file holds the photo's bytes. */
	public static Uri putIntoMediaStore(File photo) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
		String type = URLConnection.guessContentTypeFromName(photo.getName());
		// Falls back to image/jpeg when the name's extension gives no known type.
		values.put(MediaStore.Images.Media.MIME_TYPE, type != null ? type : "image/jpeg");
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The bytes go where the new row's _data column points, so code that resolves the uri to a
		// path finds the photo there.
		File data = new File(dataPath(uri));
		// The folder named by _data may not exist yet.
		data.getParentFile().mkdirs();
		Files.copy(photo.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return uri;
	}

	/**
	 * Assumes the uri has a row; only the first row's _data is read.
	 */
	public static String dataPath(Uri uri)
	{
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, new String[] { "_data" }, null, null, null))
		{
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** A solid-colour PNG photo in the app's cache folder, for the tests. */
	public static File photo(String name, int width, int height, int color) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality of 100 has no effect; the pixels read back exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return file;
	}

	/** Answers MainActivity's gallery pick with the photo and gives the intent it started then. */
	public static Intent answerPick(MainActivity main, Uri picked)
	{
		// The first started activity is the gallery pick. The second, read after the result is
		// delivered, is what MainActivity started in answer, or null if it started nothing.
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		return shadowOf(main).getNextStartedActivity();
	}

	/** The crop screen as the app opens it for a photo picked in MainActivity, laid out. */
	public static ActivityController<ImageCropActivity> openCrop(Uri picked)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return openCrop(answerPick(main, picked));
	}

	public static ActivityController<ImageCropActivity> openCrop(Intent intent)
	{
		ActivityController<ImageCropActivity> crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();
		// Runs what setup posted to the main looper, so the view is ready before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return crop;
	}

	/** A finger's drag from x, y by dx, dy, through the view's touch events. */
	public static void drag(ImageCropView view, float x, float y, float dx, float dy)
	{
		// A down, ten moves of a tenth each 10 ms apart, then an up at the end point. For example,
		// dx 20 moves 2 px per step.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					x + dx * step / 10, y + dy * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The crop box on screen, as CropOverlay holds it. */
	public static RectF cropRect(ImageCropView view) throws Exception
	{
		// A copy, so later drags don't change the rect the caller holds.
		return new RectF((RectF) field(overlay(view), "cropRect"));
	}

	public static CropOverlay overlay(ImageCropView view) throws Exception
	{
		return (CropOverlay) field(view, "overlay");
	}

	/**
	 * Looks only on owner's own class, not its superclasses, so the name must be declared there.
	 */
	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
