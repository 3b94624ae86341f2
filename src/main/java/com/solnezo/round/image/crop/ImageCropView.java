/*
 * ImageView that fits its bitmap inside the view, draws a crop overlay over it and saves the
 * chosen region with rounded corners. Each layout pass rebuilds the image matrix and then a new
 * CropOverlay from the drawable's intrinsic size and that matrix. Touches are forwarded to the
 * overlay, which supplies the crop rectangle that saveCroppedImage reads. onDraw and onTouchEvent
 * skip the overlay until a layout with a drawable has created it.
 */
package com.solnezo.round.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCropView extends ImageView
{
	/** 크롭 핸들러 객체 **/
	private CropOverlay overlay = null;

	/** 저장소 루트 디렉토리 **/
	private String storageRoot = null;

	public ImageCropView(Context context)
	{
		this(context, null);
	}

	public ImageCropView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ImageCropView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.storageRoot = Environment.getExternalStorageDirectory().getPath();
	}

	public final void release()
	{
		overlay.releaseHandles();
	}
	
	public final boolean saveCroppedImage(String path)
	{
		try
		{
			BitmapDrawable drawable = (BitmapDrawable) getDrawable();
			Bitmap source = drawable.getBitmap();
			// The overlay's crop rectangle is in drawable intrinsic units, and these factors
			// convert it to bitmap pixels: a 1000-pixel-wide bitmap with an intrinsic width of 500
			// gives scaleX 2, so a crop left of 100 starts at pixel 200.
			float scaleX = source.getWidth() / (float) drawable.getIntrinsicWidth();
			float scaleY = source.getHeight() / (float) drawable.getIntrinsicHeight();
	
			Bitmap cropBitmap = Bitmap.createBitmap(source, (int) (overlay.getCropLeft() * scaleX),
					(int) (overlay.getCropTop() * scaleY),
					(int) (overlay.getCropWidth() * scaleX),
					(int) (overlay.getCropHeight() * scaleY));

			Bitmap output = Bitmap.createBitmap(cropBitmap.getWidth(),
					cropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());
			final RectF rectF = new RectF(rect);
			float cornerRadius;
			
			// The radius is a tenth of the shorter side, using integer division: a 300x200 crop
			// gives 20.
			if(cropBitmap.getWidth() > cropBitmap.getHeight())
			{
				cornerRadius = cropBitmap.getHeight() / 10;
			}
			else
			{
				cornerRadius = cropBitmap.getWidth() / 10;
			}
			
			// Floor for small crops: a 100x80 crop gives 8, which is raised to 12.
			if(cornerRadius < 12.0f)
				cornerRadius = 12.0f;

			canvas.drawColor(0);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The round rect is drawn first as a mask; with SRC_IN the bitmap then keeps only the
			// pixels inside it, leaving the corners transparent.
			canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(cropBitmap, rect, rect, paint);
			
			File outputFile = new File(path);
			FileOutputStream fos = new FileOutputStream(outputFile);

			// PNG keeps the transparent corners; the quality argument is ignored for this lossless
			// format.
			output.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.close();
			source.recycle();
			output.recycle();
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(overlay != null)
		{
			overlay.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Starts from the matrix ImageView has already set, so the clamping below works on its
		// current scale and translation.
		float[] matrixValues = new float[9];
		getImageMatrix().getValues(matrixValues);

		// Calculate the target rect that the image will fill in the ImageView.
		final int width = getWidth();
		final int height  = getHeight();

		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			final int intrinsicWidth = drawable.getIntrinsicWidth();
			final int intrinsicHeight = drawable.getIntrinsicHeight();

			int scaledWidth = (int) (intrinsicWidth * matrixValues[Matrix.MSCALE_X]);
			int scaledHeight = (int) (intrinsicHeight * matrixValues[Matrix.MSCALE_Y]);

			// Clamps the translation so an image larger than the view covers it edge to edge; the
			// clamp uses the old scale, and the centring below overwrites it on any axis that ends
			// up smaller than the view.
			if(matrixValues[Matrix.MTRANS_X] < width - scaledWidth)
				matrixValues[Matrix.MTRANS_X] = width - scaledWidth; 
			if(matrixValues[Matrix.MTRANS_Y] < height - scaledHeight)
				matrixValues[Matrix.MTRANS_Y] = height - scaledHeight; 
			if(matrixValues[Matrix.MTRANS_X] > 0.0f)
				matrixValues[Matrix.MTRANS_X] = 0.0f; 
			if(matrixValues[Matrix.MTRANS_Y] > 0.0f)
				matrixValues[Matrix.MTRANS_Y] = 0.0f; 

			// Scales so the longer image side spans the view's matching side, and the two checks
			// below shrink it if the other side would overflow: a 1080x1920 view with a 1200x800
			// image gives scale 0.9 and a size of 1080x720, which fits.
			boolean isLand = intrinsicWidth >= intrinsicHeight;
			if(isLand)
			{
				matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = width / (float)intrinsicWidth;
			}
			else
			{
				matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = height / (float)intrinsicHeight;
			}

			scaledWidth = (int) (intrinsicWidth * matrixValues[Matrix.MSCALE_X]);
			scaledHeight = (int) (intrinsicHeight * matrixValues[Matrix.MSCALE_Y]);

			if(scaledWidth > width)
				matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = width / (float)intrinsicWidth; 
			if(scaledHeight > height)
				matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = height / (float)intrinsicHeight; 

			scaledWidth = (int) (intrinsicWidth * matrixValues[Matrix.MSCALE_X]);
			scaledHeight = (int) (intrinsicHeight * matrixValues[Matrix.MSCALE_Y]);

			// Centres any axis smaller than the view: in that example the height of 720 gets a Y
			// translation of 960 - 360 = 600.
			if(scaledWidth < width)
				matrixValues[Matrix.MTRANS_X] = width / 2.0f - scaledWidth / 2.0f; 
			if(scaledHeight < height)
				matrixValues[Matrix.MTRANS_Y] = height / 2.0f - scaledHeight / 2.0f; 

			final Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);
			setImageMatrix(matrix);			
		}

		drawable = getDrawable();
		if(drawable != null)
		{
			// 이미지 크롭 핸들러를 생성한다.
			final int intrinsicWidth = drawable.getIntrinsicWidth();
			final int intrinsicHeight = drawable.getIntrinsicHeight();
			Matrix matrix = getImageMatrix();
			// Replaces any earlier overlay, so the crop rectangle is rebuilt from the new matrix
			// on every layout.
			overlay = new CropOverlay(getContext(), intrinsicWidth, intrinsicHeight, matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(overlay != null)
		{
			// 화면을 터치하거나 드래그한 경우
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// 핸들러를 터치한 경우
				overlay.onTouchDown(event);
				break;
			// The view is invalidated only when the overlay reports that the move changed
			// something.
			case MotionEvent.ACTION_MOVE:
				// 핸들러를 드래그하는 경우
				if(overlay.onTouchMove(event))
				{
					// 리드로잉한다.
					this.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// 핸들러를 떼어낸 경우
				overlay.reset();
				break;
			}
		}

		// The event is always consumed so this view keeps receiving the MOVE and UP events of the
		// same gesture.
		return true;
	}
}
