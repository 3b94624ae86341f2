/*
 * Keeps a crop rectangle over an image that is drawn through a scale-and-translate matrix, and
 * converts that rectangle back to bitmap pixels. The constructor reads the image's on-screen
 * bounds from the matrix and centers a 200x200 box on them. Each gesture calls onTouchDown, which
 * picks a drag mode from where the finger lands, then onTouchMove, which resizes or moves the box
 * in that mode and limits it to the image bounds; reset clears the mode. draw paints the box with
 * its four edge handles, and the getCrop methods divide the view-space box by the scale to get a
 * source-bitmap region.
 */
package com.solnezo.round.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.solnezo.round.image.R;

public final class CropOverlay {
	/**
	 * Crop box in view pixels, not bitmap pixels; the getCrop methods do the conversion.
	 */
	private RectF cropRect = new RectF(0, 0, 0, 0);
	/**
	 * Scratch rectangle reused for each hit band in onTouchDown.
	 */
	private RectF touchRect = new RectF(0, 0, 0, 0);
	/**
	 * For edge drags this is the touch-down coordinate on the dragged axis; for a center drag it
	 * is the last X seen.
	 */
	private float lastTouch = 0;
	/**
	 * For edge drags this is the opposite edge at touch-down; for a center drag it is the last Y
	 * seen.
	 */
	private float anchor = 0;
	/**
	 * -1 means no gesture, 0 moves the whole box, and 1 to 4 drag the top, bottom, left and right
	 * edges.
	 */
	private int dragMode = -1;
	private Paint borderPaint = new Paint(), handlePaint = new Paint();
	private int imageWidth = 0, imageHeight = 0, imageLeft = 0, imageTop = 0;
	/**
	 * Only the horizontal scale is kept, so the getters divide both axes by it.
	 */
	private float scale = 0;
	private Context context = null;
	private Bitmap handleVertical = null, handleHorizontal = null;

	private int borderColor = 0xA096BFFE;

	public CropOverlay(Context context, int imageWidth, int imageHeight, Matrix touchMatrix) {
		this.context = context;
		handleVertical = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.crop_up_down))
				.getBitmap();
		handleHorizontal = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.crop_left_right))
				.getBitmap();
		borderPaint.setColor(this.borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(10);

		// matrix视图split数组，缩放系数为0、4号。偏移量为2、5号
		float[] matrixValues = new float[9];
		touchMatrix.getValues(matrixValues);
		this.scale = matrixValues[Matrix.MSCALE_X];
		// These fields hold the image's displayed size and position in view pixels, which bound
		// the box in onTouchMove.
		this.imageWidth = (int) (imageWidth * matrixValues[Matrix.MSCALE_X]);
		this.imageHeight = (int) (imageHeight * matrixValues[Matrix.MSCALE_Y]);
		this.imageLeft = (int) matrixValues[Matrix.MTRANS_X];
		this.imageTop = (int) matrixValues[Matrix.MTRANS_Y];

		int centerX = (int) (matrixValues[Matrix.MTRANS_X] + this.imageWidth / 2);
		int centerY = (int) (matrixValues[Matrix.MTRANS_Y] + this.imageHeight / 2);

		// initial crop box is 200x200, centered on the displayed image
		cropRect.left = centerX - 100;
		cropRect.right = centerX + 100;
		cropRect.top = centerY - 100;
		cropRect.bottom = centerY + 100;
	}

	private int getBottomLimit() {
		return this.imageTop + this.imageHeight;
	}

	private int getRightLimit() {
		return this.imageLeft + this.imageWidth;
	}

	public void reset() {
		dragMode = -1;
	}

	public void draw(Canvas canvas) {
		try {
			// The border has a corner radius of 30 and a stroke of 10; each handle bitmap is
			// centered on the midpoint of its edge.
			canvas.drawRoundRect(cropRect, 30, 30, borderPaint);
			canvas.drawBitmap(handleVertical, cropRect.left + cropRect.width() / 2 - handleVertical.getWidth() / 2,
					cropRect.top - handleVertical.getHeight() / 2, handlePaint);
			canvas.drawBitmap(handleVertical, cropRect.left + cropRect.width() / 2 - handleVertical.getWidth() / 2,
					cropRect.bottom - handleVertical.getHeight() / 2, handlePaint);
			canvas.drawBitmap(handleHorizontal, cropRect.left - handleVertical.getWidth() / 2,
					cropRect.top + cropRect.height() / 2 - handleVertical.getHeight() / 2, handlePaint);
			canvas.drawBitmap(handleHorizontal, cropRect.right - handleVertical.getWidth() / 2,
					cropRect.top + cropRect.height() / 2 - handleVertical.getHeight() / 2, handlePaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTouchDown(MotionEvent event) {
		// Each edge has a hit band 60 pixels thick, checked in the order top, bottom, left, right,
		// so a corner touch picks the top or bottom edge; a touch outside every band and the box
		// leaves dragMode as it was.
		touchRect.set(cropRect.left, cropRect.top - 30, cropRect.right, cropRect.top + 30);
		if (touchRect.contains((int) event.getX(), (int) event.getY())) {
			this.dragMode = 1; // drag top
			this.lastTouch = event.getY();
			this.anchor = cropRect.bottom;
		} else {
			touchRect.set(cropRect.left, cropRect.bottom - 30, cropRect.right, cropRect.bottom + 30);
			if (touchRect.contains((int) event.getX(), (int) event.getY())) {
				this.dragMode = 2; // drag bottom
				this.lastTouch = event.getY();
				this.anchor = cropRect.top;
			} else {
				touchRect.set(cropRect.left - 30, cropRect.top, cropRect.left + 30, cropRect.bottom);
				if (touchRect.contains((int) event.getX(), (int) event.getY())) {
					this.dragMode = 3; // drag left
					this.lastTouch = event.getX();
					this.anchor = cropRect.right;
				} else {
					touchRect.set(cropRect.right - 30, cropRect.top, cropRect.right + 30, cropRect.bottom);
					if (touchRect.contains((int) event.getX(), (int) event.getY())) {
						this.dragMode = 4; // drag right
						this.lastTouch = event.getX();
						this.anchor = cropRect.left;
					} else if (cropRect.contains(event.getX(), event.getY())) {
						this.dragMode = 0; // drag center
						this.lastTouch = event.getX();
						this.anchor = event.getY();
					}
				}
			}
		}
	}

	public int getCropLeft() {
		// Offset from the image's displayed left edge, floored at 0, then scaled: with imageLeft
		// 50, box left 250 and scale 2, this returns 100.
		int cropLeft = cropRect.left - imageLeft > 0 ? (int) (cropRect.left - imageLeft) : 0;
		return (int) (cropLeft / scale);
	}
	public int getCropTop() {
		int cropTop = cropRect.top - imageTop > 0 ? (int) cropRect.top - imageTop : 0;
		return (int) (cropTop / scale);
	}

	public int getCropWidth() {
		// Width is taken from the view box and divided by the horizontal scale.
		int cropWidth = cropRect.width() > 0 ? (int) (cropRect.width()) : 0;
		return (int) (cropWidth / scale);
	}

	public int getCropHeight() {
		int cropHeight = cropRect.height() > 0 ? (int) (cropRect.height()) : 0;
		return (int) (cropHeight / scale);
	}

	public boolean onTouchMove(MotionEvent event) {
		if (dragMode == 1) {

			// Edge drags resize symmetrically from the touch-down state: with top 400, bottom 600
			// and a touch at 405, moving to 385 gives bottom 620 and top 385, so the height grows
			// by 40 for a 20 pixel drag.
			int bottom = (int) (this.anchor + (this.lastTouch - event.getY()));
			// A move that would leave the box 100 pixels tall or less is ignored, so the box keeps
			// its last accepted size.
			if (bottom - event.getY() > 100) {

				cropRect.top = (int) event.getY();
				cropRect.bottom = bottom;
			}

		} else if (dragMode == 2) {
			int top = (int) (this.anchor + (this.lastTouch - event.getY()));

			if (event.getY() - top > 100) {
				cropRect.bottom = (int) event.getY();
				cropRect.top = top;
			}

		} else if (dragMode == 3) {
			int right = (int) (this.anchor + (this.lastTouch - event.getX()));

			if (right - event.getX() > 100) {
				cropRect.left = (int) event.getX();
				cropRect.right = right;
			}

		} else if (dragMode == 4) {
			int left = (int) (this.anchor + (this.lastTouch - event.getX()));

			if (event.getX() - left > 100) {
				cropRect.right = (int) event.getX();
				cropRect.left = left;
			}

		} else if (dragMode == 0) {
			// A center drag is tested per axis: if the shifted box would leave the image on that
			// axis, the whole step on that axis is dropped instead of being clamped.
			int newLeft = (int) (event.getX() - this.lastTouch + cropRect.left);
			boolean lock = false;

			if (newLeft < imageLeft) {
				lock = true;
			} else if (newLeft + cropRect.width() > getRightLimit()) {
				lock = true;
			}

			float x = 0;
			if (!lock) {
				x = event.getX() - this.lastTouch;
			}

			int newTop = (int) (event.getY() - this.anchor + cropRect.top);
			lock = false;
			if (newTop < imageTop) {
				lock = true;
			} else if (newTop + cropRect.height() > getBottomLimit()) {
				lock = true;
			}
			float y = 0;
			if (!lock) {
				y = event.getY() - this.anchor;
			}
			cropRect.offset(x, y);
			// The last position is saved even when an axis was locked, so the next step is
			// measured only from this event.
			lastTouch = event.getX();
			anchor = event.getY();
		} else {
			return false;
		}

		// Edge drags are clamped to the image after the resize, which can break the symmetry at
		// the image border.
		if (dragMode != 0) {
			if (cropRect.top < imageTop) {
				cropRect.top = imageTop;
			}
			if (cropRect.bottom > getBottomLimit()) {
				cropRect.bottom = getBottomLimit();
			}
			if (cropRect.left < imageLeft) {
				cropRect.left = imageLeft;
			}
			if (cropRect.right > getRightLimit()) {
				cropRect.right = getRightLimit();
			}
		}

		return true;
	}

	// 释放图片
	public void releaseHandles() {
		// draw must not reach the handle bitmaps after this, apart from the caught exception
		// described there.
		this.handleHorizontal = null;
		this.handleVertical = null;
	}

}
