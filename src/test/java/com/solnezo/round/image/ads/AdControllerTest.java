/*
 * Tests ads in two parts: each screen's AdView loads once with the emulator as test device and is
 * destroyed with its screen, read from log lines under the AdView tag; and the default
 * uncaught-exception handler that AdController installs. Tests that install a handler rely on the
 * @After method to put back the handler saved when the test instance was made.
 */
package com.solnezo.round.image.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnezo.round.image.AppFlow;
import com.solnezo.round.image.ImagePreViewActivity;
import com.solnezo.round.image.R;
import com.solnezo.round.image.crop.ImageCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest
{
	/**
	 * Read as JUnit makes the instance for each test, so it is the handler from before that test.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	private static List<String> adLog()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void eachScreensAdIsLoadedForTheEmulatorAndDestroyedWithTheScreen() throws Exception
	{
		// The exact log line for one ad load; the lists compare whole strings.
		String load = "loadAd test devices [" + AdRequest.DEVICE_ID_EMULATOR + "]";
		File photo = AppFlow.photo("photo.png", 600, 400, 0xff22aa44);
		ActivityController<ImageCropActivity> crop = AppFlow.openCrop(AppFlow.putIntoMediaStore(photo));
		assertEquals(List.of(load), adLog());

		crop.get().findViewById(R.id.image_crop_button).performClick();
		crop.pause().stop().destroy();
		assertEquals(List.of(load, "destroy"), adLog());

		ActivityController<ImagePreViewActivity> preview = Robolectric.buildActivity(ImagePreViewActivity.class,
				shadowOf(crop.get()).getNextStartedActivity()).setup();
		preview.pause().stop().destroy();
		// The log keeps growing through the test, so the preview adds a second load and destroy
		// pair.
		assertEquals(List.of(load, "destroy", load, "destroy"), adLog());
	}

	@Test
	public void adWorkerCrashesAreSwallowedAndOthersGoToThePreviousHandler()
	{
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		// Building an AdController puts its own handler in place, keeping the one set just before
		// as the one to pass crashes on to.
		new AdController(new AdView(RuntimeEnvironment.getApplication(), null));
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

		// A crash on a thread named like an ad worker is swallowed: nothing passed on, one WARN
		// line under ADMOB.
		handler.uncaughtException(new Thread("AdWorker #1"), new IllegalStateException("ad"));
		assertEquals(0, passedOn.size());
		assertEquals(1, ShadowLog.getLogsForTag("ADMOB").size());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("ADMOB").get(0).type);

		IllegalStateException other = new IllegalStateException("app");
		// Any other thread's crash goes on to the previous handler unchanged.
		handler.uncaughtException(new Thread("worker"), other);
		assertEquals(List.of(other), passedOn);
	}

	@Test
	public void aScreenOpenedAgainReplacesTheHandlerInsteadOfWrappingIt()
	{
		Thread.UncaughtExceptionHandler previous = (thread, e) -> {};
		Thread.setDefaultUncaughtExceptionHandler(previous);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreViewActivity.class)
				.putExtra("EXTRA_IMAGE_PATH", "/sdcard/photo (1).png");
		// Three open-and-close cycles, each making a new AdController.
		for (int i = 0; i < 3; i++)
			Robolectric.buildActivity(ImagePreViewActivity.class, intent).setup().pause().stop().destroy();

		// If each controller had wrapped the one before, defaultHandler here would be the earlier
		// AdExceptionHandler, not previous.
		assertSame(previous, ((AdExceptionHandler) Thread.getDefaultUncaughtExceptionHandler()).controller.defaultHandler);
	}

	@Test
	public void withNoPreviousHandlerOtherCrashesAreRethrownWrapped()
	{
		Thread.setDefaultUncaughtExceptionHandler(null);
		new AdController(new AdView(RuntimeEnvironment.getApplication(), null));
		IllegalStateException crash = new IllegalStateException("app");

		try
		{
			// With no handler to pass to, the crash is thrown again wrapped in a RuntimeException.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
			fail("the crash was swallowed");
		}
		catch (RuntimeException wrapped)
		{
			assertSame(crash, wrapped.getCause());
		}
		assertTrue(ShadowLog.getLogsForTag("ADMOB").isEmpty());
	}
}
