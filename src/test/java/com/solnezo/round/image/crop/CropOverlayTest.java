/*
 * Tests how drags move and resize the crop box on a 400x400 photo: before each test the photo is
 * opened in the crop screen and its bounds are mapped to screen pixels with the view's image
 * matrix. Drags go through AppFlow as touch events, and boxes are compared as the text of their
 * four edges.
 */
package com.solnezo.round.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.solnezo.round.image.AppFlow;
import com.solnezo.round.image.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropOverlayTest
{
	private ImageCropView view;
	/** The photo as the view shows it. */
	private RectF image;

	@Before
	public void openSquarePhoto() throws Exception
	{
		File photo = AppFlow.photo("square.png", 400, 400, 0xff3366cc);
		view = AppFlow.openCrop(AppFlow.putIntoMediaStore(photo)).get().findViewById(R.id.image_crop_view);
		image = new RectF(0, 0, 400, 400);
		// Screen bounds of the photo, so the border checks hold whatever scale the layout chose.
		view.getImageMatrix().mapRect(image);
	}

	private static void assertBox(float left, float top, float right, float bottom, RectF box)
	{
		assertEquals(new RectF(left, top, right, bottom).toShortString(), box.toShortString());
	}

	@Test
	public void dragInsideMovesTheBoxAndAnEdgeDragResizesItAboutItsCentre() throws Exception
	{
		RectF box = AppFlow.cropRect(view);

		AppFlow.drag(view, box.centerX(), box.centerY(), 20, 10);
		// A drag from inside shifts the box by exactly the drag distance.
		box.offset(20, 10);
		assertBox(box.left, box.top, box.right, box.bottom, AppFlow.cropRect(view));

		AppFlow.drag(view, box.centerX(), box.top, 0, -20);
		// Pulling the top edge up 20 px moves the bottom down 20 px too: the box grows about its
		// centre.
		assertBox(box.left, box.top - 20, box.right, box.bottom + 20, AppFlow.cropRect(view));
	}

	@Test
	public void edgeDragsKeepEachSideOver100AndTheBoxOnTheImage() throws Exception
	{
		RectF box = AppFlow.cropRect(view);

		AppFlow.drag(view, box.centerX(), box.bottom, 0, 20);
		assertBox(box.left, box.top - 20, box.right, box.bottom + 20, AppFlow.cropRect(view));
		box = AppFlow.cropRect(view);

		// Moving the top or the left edge far in shrinks the box about its centre, but each step
		// that would leave a side of 100 px or less is ignored.
		AppFlow.drag(view, box.centerX(), box.top, 0, 200);
		AppFlow.drag(view, box.left, box.centerY(), 200, 0);
		RectF shrunk = AppFlow.cropRect(view);
		assertTrue(shrunk.height() > 100 && shrunk.height() < box.height());
		assertTrue(shrunk.width() > 100 && shrunk.width() < box.width());
		// Both shrinks keep the centre exactly.
		assertEquals(box.centerX(), shrunk.centerX(), 0);
		assertEquals(box.centerY(), shrunk.centerY(), 0);

		box = AppFlow.cropRect(view);
		AppFlow.drag(view, box.right, box.centerY(), 300, 0);
		// A 300 px pull on the right edge grows both sides until they meet the photo's left and
		// right borders; top and bottom stay.
		assertBox(image.left, box.top, image.right, box.bottom, AppFlow.cropRect(view));
	}

	@Test
	public void dragInsideStopsAtTheImageBorder() throws Exception
	{
		RectF box = AppFlow.cropRect(view);

		AppFlow.drag(view, box.centerX(), box.centerY(), -15, 500);

		RectF moved = AppFlow.cropRect(view);
		assertEquals(box.left - 15, moved.left, 0);
		// The move keeps the side at 200 px; only the downward shift is cut short, ending within
		// 50 px of the border.
		assertEquals(200, moved.height(), 0);
		assertTrue(moved.bottom <= image.bottom);
		assertTrue(moved.bottom > image.bottom - 50);
	}
}
