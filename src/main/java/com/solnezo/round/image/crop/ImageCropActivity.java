/*
 * Screen where the user crops a picked image and saves it with rounded corners. onCreate turns the
 * incoming URI into a file path, decodes a downsampled bitmap from it and shows it in
 * ImageCropView. The crop button finds a free file name in the folder of the "output" URI's file
 * and asks the view to save there. On success it registers the new file with the media scanner and
 * opens ImagePreViewActivity. A failure while loading the source ends the activity, while a failed
 * save only shows a toast.
 */
package com.solnezo.round.image.crop;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.solnezo.image.util.BitmapUtils;
import com.solnezo.round.image.ImagePreViewActivity;
import com.solnezo.round.image.R;
import com.solnezo.round.image.ads.AdController;
import com.solnezo.round.image.name.ClassNameSplitter;

import java.io.File;

public class ImageCropActivity extends Activity implements View.OnClickListener
{
	private ImageCropView cropView = null;
	private Uri outputUri = null;

	/** 애드몹 객체 **/
	private AdController adController = null;

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.image_crop_button:
			String targetPath = null;
			boolean success = false;

			// 파일 이름을 정할 수 없는 경우 실효성 없음.
			if (outputUri != null)
			{
				final String[] projection = { "_data" };
				// The "_data" column of the output URI gives the target file path. If the query
				// finds no row, the path stays null and the save fails.
				Cursor cursor = getContentResolver().query(outputUri, projection, null, null, null);
				if (cursor != null)
				{
					int columnIndex = cursor.getColumnIndexOrThrow("_data");
					if (cursor.moveToFirst())
						targetPath = cursor.getString(columnIndex);
					cursor.close();
				}

				File imageChecker = null;
				if (targetPath != null)
				{
					Log.e("1111", "path : " + targetPath);
					imageChecker = new File(targetPath);

					String path = null;
					String[] words = null;
					// Suffix counter, starting at 1 and growing by one each time the candidate
					// name is already taken.
					int divider = 1;
					final String originalName = imageChecker.getName();
					// 같은 이름의 파일이 있으면 " (n)"을 붙인 이름을 찾는다.
					while (imageChecker.exists())
					{
						path = imageChecker.getParent() + File.separator;

						// Each candidate is built from the original name, not from the previous
						// candidate, so suffixes never stack: if "IMG.jpg" is taken the next try
						// is "IMG (1).jpg", then "IMG (2).jpg".
						String name = originalName;
						if (name == null)
							name = "";
						else
						{
							words = ClassNameSplitter.splitClassName(name);
							// A name with no dot splits into the whole name and an empty
							// extension, which gives "IMG (1)" with no trailing dot.
							if (words == null || words[1].length() <= 0)
							{
								name = words[0] + " ("
										+ divider + ")" + words[1];
							} else
							{
								name = words[0] + " ("
										+ divider + ").";
								name += words[1];
							}
						}

						path += name;

						imageChecker = new File(path);
						targetPath = imageChecker.getPath();

						divider++;
					}

					// The loop ends only when no file exists at the candidate path, so the save
					// writes to a name not in use at that moment.
					success = cropView.saveCroppedImage(targetPath);
				}
			}

			if (success)
			{
				// From KitKat on, the file is scanned through MediaScannerConnection; older
				// versions get the scan broadcast instead, so the media providers index the new
				// image either way.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					MediaScannerConnection.scanFile(this, new String[] { targetPath }, null, null);
				} else {
					Intent mediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanner.setData(Uri.fromFile(new File(targetPath)));
					sendBroadcast(mediaScanner);
				}
				
				Intent intent = new Intent(this, ImagePreViewActivity.class);
				intent.putExtra("EXTRA_IMAGE_PATH", targetPath);
				startActivity(intent);
				finish();
			}
			else
			{
				Toast.makeText(this, getString(R.string.error_save), Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null)
			this.outputUri = (Uri) intent.getParcelableExtra("output");

		setContentView(R.layout.layout_image_crop);

		adController = new AdController((AdView) findViewById(R.id.ADMobAD));
		adController.loadAd();

		// Path 가져오기
		String path = null;
		// Document URIs exist only from KitKat on, so older versions go straight to the scheme
		// checks.
		boolean isApi19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		Uri data = getIntent().getData();

		if (isApi19 && DocumentsContract.isDocumentUri(this, data)) {
			// ExternalStorageProvider
			if ("com.android.externalstorage.documents".equals(data.getAuthority())) {
				final String docId = DocumentsContract.getDocumentId(data);
				// An id such as "primary:DCIM/a.jpg" maps to the external storage root plus the
				// part after the colon; ids for other volumes leave the path null.
				final String[] split = docId.split(":");
				final String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			// DownloadsProvider
			else if ("com.android.providers.downloads.documents".equals(data.getAuthority())) {
				final String id = DocumentsContract.getDocumentId(data);
				// Newer platforms give "raw:" ids holding the path itself, and other ids that are not
				// numbers (such as "msf:"), which leave the path null.
				if (id.startsWith("raw:"))
					path = id.substring(4);
				else if (TextUtils.isDigitsOnly(id)) {
					final Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					path = BitmapUtils.queryDataPath(this, contentUri, null, null);
				}
			}
			// MediaProvider
			else if ("com.android.providers.media.documents".equals(data.getAuthority())) {
				final String docId = DocumentsContract.getDocumentId(data);
				// Ids take the form "image:123": the part before the colon picks the media table,
				// and the number is matched against its _id column.
				final String[] split = docId.split(":");
				final String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				final String[] args = new String[] { split[1] };
				path = BitmapUtils.queryDataPath(this, contentUri, "_id=?", args);
			}
		}
		// MediaStore (and general)
		else if ("content".equalsIgnoreCase(data.getScheme())) {
			path = BitmapUtils.queryDataPath(this, data, null, null);
		}
		// File
		else if ("file".equalsIgnoreCase(data.getScheme())) {
			path = data.getPath();
		}

		// Covers URIs that no branch resolves, such as other document providers, other volumes or
		// rows with no data column value.
		if (path == null)
		{
			finish();
			return;
		}

		// The saved crop is cut from this subsampled bitmap, so its resolution is limited by the
		// sample size chosen there.
		Bitmap source = BitmapUtils.decodeSampledBitmap(path);
		if (source == null)
		{
			finish();
			return;
		}

		// 이미지를 정상적으로 불러온 경우.
		cropView = (ImageCropView) findViewById(R.id.image_crop_view);
		cropView.setImageBitmap(source);

		findViewById(R.id.image_crop_button).setOnClickListener(this);

		// The result stays canceled; a finished crop is reported by starting the preview, not
		// through setResult.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// cropView is assigned only when loading succeeded, because the early finish paths return
		// before it is set.
		if (cropView != null)
			cropView.release();
		if (adController != null)
		{
			adController.destroy();
		}
	}
}
