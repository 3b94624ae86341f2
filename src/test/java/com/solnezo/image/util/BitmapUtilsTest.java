/*
 * Checks under Robolectric that BitmapUtils.decodeSampledBitmap takes its sample size from the
 * longer side of a photo and gives null for a path with no file.
 */
package com.solnezo.image.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solnezo.round.image.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest
{
	@Test
	public void theLongerSideSetsTheSampleAndAMissingFileGivesNull() throws Exception
	{
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// 2500 / 1200 = 2 from the height; the width alone would give 0, the whole image.
		Bitmap tall = BitmapUtils.decodeSampledBitmap(AppFlow.photo("tall.png", 1000, 2500, 0xff000000).getPath());
		assertTrue(tall.getHeight() < 2500);
		// Both sides shrink by one factor: sampled by 2, 1000x2500 becomes 500x1250, and 2500/1250
		// equals 1000/500.
		assertEquals(2500 / tall.getHeight(), 1000 / tall.getWidth());

		assertNull(BitmapUtils.decodeSampledBitmap(new File(cache, "missing.png").getPath()));
	}
}
