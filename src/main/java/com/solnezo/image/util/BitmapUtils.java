/*
 * Decodes image files at reduced size and resolves content URIs to file paths. decodeSampledBitmap
 * reads the image's bounds through two bounds-only decodes and derives a sample size that brings
 * the longer side toward about 1200 pixels. It then decodes the already opened stream with that
 * sample size. queryDataPath reads the MediaStore data column of the first row that a content
 * query returns. Decode failures end in null, while exceptions thrown by the query itself still
 * propagate.
 */
package com.solnezo.image.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;

public final class BitmapUtils
{
	/**
	 * Target length in pixels for the longer side; the sample size is that side divided by this
	 * value.
	 */
	private static final int PERFECT = 1200;

	/** 특정 경로에 있는 이미지를 디코딩하여 Bitmap객체를 되돌려준다. **/
	public static Bitmap decodeSampledBitmap(String path)
	{
		File image = new File(path);

		FileInputStream is;
		try {
			is = new FileInputStream(image);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Bitmap sampledBitmap = null;
		int imageWidth = getImageWidth(path);
		int imageHeight = getImageHeight(path);
		// Integer division: a 3000x2000 image gives 3000 / 1200 = 2, while any longer side under
		// 1200 gives 0, which BitmapFactory treats like 1 (no subsampling).
		int sampleSize = (imageWidth > imageHeight)
				? imageWidth / PERFECT
				: imageHeight / PERFECT;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// The stream opened above is closed after decoding. If the file cannot be opened, the method
		// returns null before any bounds are read.
		sampledBitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (Exception ignored) {}

		return sampledBitmap;
	}

	public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		final String[] projection = { column };

		try
		{
			// Only the data column is projected; a null or empty cursor returns null, and the
			// finally block closes the cursor on every path out.
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null)
				return null;
			if (!cursor.moveToFirst())
				return null;
			
			int columnIndex = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(columnIndex);
		} 
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	private static int getImageWidth(String path)
	{
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, decodeFile fills only the out fields of the options and
			// returns no pixel data, so reading the size costs no bitmap memory.
			BitmapFactory.decodeFile(path, options);

			return options.outWidth;

		} catch (Exception ignored) {}

		return 0;
	}

	private static int getImageHeight(String path)
	{
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);
			return options.outHeight;

		} catch (Exception ignored) {}

		return 0;
	}
}
