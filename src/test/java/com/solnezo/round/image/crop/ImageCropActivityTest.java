/*
 * Tests ImageCropActivity from a picked URI to the saved crop: resolving each kind of URI to a
 * file path, decoding it into ImageCropView with a centred box, and the Crop button writing a
 * rounded-corner PNG beside the source, media-scanning it and opening the preview. documentUri
 * registers a fake documents provider so the built URI counts as a document, and Downloads answers
 * with whatever path a test sets. A URI with no path, or a file that does not decode, closes the
 * screen.
 */
package com.solnezo.round.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.solnezo.round.image.AppFlow;
import com.solnezo.round.image.ImagePreViewActivity;
import com.solnezo.round.image.MainActivity;
import com.solnezo.round.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest
{
	private static final int RED = 0xffcc2200;

	/** The downloads provider's public_downloads table: each row's _data is path. */
	public static final class Downloads extends ContentProvider
	{
		/**
		 * Null until a test sets it; every query, whatever its URI or projection, gives one row
		 * holding this path.
		 */
		String path = null;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * The other methods change nothing and describe no type.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static Uri picked(String name, int width, int height) throws Exception
	{
		return AppFlow.putIntoMediaStore(AppFlow.photo(name, width, height, RED));
	}

	/** The crop screen as MainActivity opens it when the gallery answers with uri. */
	private static ImageCropActivity open(Uri uri)
	{
		return AppFlow.openCrop(uri).get();
	}

	private static Bitmap shown(ImageCropActivity crop)
	{
		ImageCropView view = crop.findViewById(R.id.image_crop_view);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Uri documentUri(String authority, String documentId)
	{
		ProviderInfo info = new ProviderInfo();
		info.authority = info.packageName = authority;
		info.name = authority + ".Provider";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
		// Registered with the documents-provider intent filter, the authority is taken as a
		// documents provider, so the built URI counts as a document URI.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
				new ComponentName(authority, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		return DocumentsContract.buildDocumentUri(authority, documentId);
	}

	/** Presses Crop, checks that the preview was opened with the target and gives what was saved there. */
	private static Bitmap cropAndSave(ImageCropActivity crop, String source)
	{
		// For a source ".../photo.png" the target is ".../photo (1).png", cut at the last dot
		// whatever the extension.
		String target = source.substring(0, source.lastIndexOf('.')) + " (1).png";
		crop.findViewById(R.id.image_crop_button).performClick();
		Intent preview = shadowOf(crop).getNextStartedActivity();
		assertEquals(ImagePreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(target, preview.getStringExtra("EXTRA_IMAGE_PATH"));
		// The saved file must also have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(target));
		assertTrue(crop.isFinishing());
		return BitmapFactory.decodeFile(target);
	}

	@Test
	public void pickedPhotoIsDecodedIntoTheCropViewWithTheBoxCentredOnIt() throws Exception
	{
		ImageCropActivity crop = open(picked("photo.png", 600, 400));

		assertFalse(crop.isFinishing());
		// The 600x400 photo is decoded at full size, with no sampling.
		assertEquals(600, shown(crop).getWidth());
		assertEquals(400, shown(crop).getHeight());
		ImageCropView view = crop.findViewById(R.id.image_crop_view);
		RectF image = new RectF(0, 0, 600, 400);
		view.getImageMatrix().mapRect(image);
		// The photo is scaled to fill the view's width, within 1 px.
		assertEquals(view.getWidth(), image.width(), 1);
		RectF box = AppFlow.cropRect(view);
		// The box starts at 200x200 screen pixels, centred on the photo.
		assertEquals(200, box.width(), 0);
		assertEquals(200, box.height(), 0);
		assertEquals(image.centerX(), box.centerX(), 1);
		assertEquals(image.centerY(), box.centerY(), 1);
	}

	@Test
	public void cropButtonSavesARoundedPngBesideTheSourceAndOpensThePreview() throws Exception
	{
		Uri picked = picked("photo.png", 600, 400);
		String source = AppFlow.dataPath(picked);
		ImageCropActivity crop = open(picked);
		CropOverlay overlay = AppFlow.overlay((ImageCropView) crop.findViewById(R.id.image_crop_view));

		Bitmap saved = cropAndSave(crop, source);

		// Bytes 1 to 3 of a PNG signature spell PNG, so this shows the file is PNG whatever its
		// name says.
		byte[] png = Files.readAllBytes(new File(source.replace(".png", " (1).png")).toPath());
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		assertTrue(new File(source).exists());
		// The saved bitmap is the box in image pixels, as the overlay reports it.
		assertEquals(overlay.getCropWidth(), saved.getWidth());
		assertEquals(overlay.getCropHeight(), saved.getHeight());
		// The centre keeps the photo's colour while all four corners turn fully transparent.
		assertEquals(RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
		assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() - 1, 0)));
		assertEquals(0, Color.alpha(saved.getPixel(0, saved.getHeight() - 1)));
		assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1)));
	}

	@Test
	public void cornerRadiusIsATenthOfTheShorterSideAndAtLeast12() throws Exception
	{
		// A 600x400 photo gives a crop of about 375 px: radius 37, so (8,8) lies outside it.
		Uri large = picked("large.png", 600, 400);
		Bitmap saved = cropAndSave(open(large), AppFlow.dataPath(large));
		// Traced for radius 37: (8,8) is about 41 px from the corner circle's centre (37,37),
		// outside; (13,13) is about 34 px, inside and opaque.
		assertEquals(37, Math.min(saved.getWidth(), saved.getHeight()) / 10);
		assertEquals(0, Color.alpha(saved.getPixel(8, 8)));
		assertEquals(255, Color.alpha(saved.getPixel(13, 13)));

		// A 100x100 photo gives a crop of about 65 px: a tenth is 6, so the radius is 12.
		Uri small = picked("small.png", 100, 100);
		saved = cropAndSave(open(small), AppFlow.dataPath(small));
		// Under 120 px a tenth of the side is below 12, so the floor sets the radius.
		assertTrue(saved.getWidth() < 120);
		assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
		// With radius 12 the centre is (12,12): (2,2) lies about 14 px away, outside; (5,5) about
		// 10 px, inside.
		assertEquals(255, Color.alpha(saved.getPixel(5, 5)));
	}

	@Test
	public void aFailedSaveToastsAndStays() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = AppFlow.answerPick(main, picked("photo.png", 600, 400));
		// The output extra is swapped for a media-store row no test inserts, so the save fails.
		intent.putExtra("output", ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));
		ImageCropActivity crop = AppFlow.openCrop(intent).get();

		crop.findViewById(R.id.image_crop_button).performClick();

		assertEquals(crop.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(crop).getNextStartedActivity());
		assertFalse(crop.isFinishing());
	}

	@Test
	public void fileAndDocumentUrisResolveToTheirFiles() throws Exception
	{
		File photo = AppFlow.photo("photo.png", 300, 200, RED);
		assertEquals(300, shown(open(Uri.fromFile(photo))).getWidth());

		File onVolume = new File(Environment.getExternalStorageDirectory(), "Pictures/doc.png");
		onVolume.getParentFile().mkdirs();
		Files.copy(photo.toPath(), onVolume.toPath());
		// On the primary volume a document id "primary:Pictures/doc.png" resolves under the
		// external storage directory.
		assertEquals(300, shown(open(documentUri("com.android.externalstorage.documents", "primary:Pictures/doc.png"))).getWidth());

		long id = ContentUris.parseId(AppFlow.putIntoMediaStore(photo));
		// A media document id "image:<id>" resolves through the media-store row with that id.
		assertEquals(300, shown(open(documentUri("com.android.providers.media.documents", "image:" + id))).getWidth());

		// A numeric downloads id is looked up in the downloads table, here the Downloads provider
		// set up under the authority "downloads".
		Robolectric.setupContentProvider(Downloads.class, "downloads").path = photo.getPath();
		assertEquals(300, shown(open(documentUri("com.android.providers.downloads.documents", "7"))).getWidth());
		// A "raw:" id carries the path itself.
		assertEquals(300, shown(open(documentUri("com.android.providers.downloads.documents", "raw:" + photo.getPath()))).getWidth());
	}

	@Test
	public void closesWhenNoPathResolvesOrNothingDecodes() throws Exception
	{
		// A volume other than primary gives no path.
		assertTrue(open(documentUri("com.android.externalstorage.documents", "1234-ABCD:Pictures/doc.png")).isFinishing());
		// Nor does a media-store row that does not exist.
		assertTrue(open(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)).isFinishing());
		// Nor does an "msf:" downloads id.
		assertTrue(open(documentUri("com.android.providers.downloads.documents", "msf:12")).isFinishing());

		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
		Files.write(broken.toPath(), "not an image".getBytes("US-ASCII"));
		// The file exists but holds no image, so nothing decodes and the screen closes.
		assertTrue(open(Uri.fromFile(broken)).isFinishing());
	}
}
