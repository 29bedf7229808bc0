/*
 * Robolectric tests launch the app from its launcher entry and drive it through its views and the
 * main looper's clock, checking screen colours, toasts, keep-screen-on and the camera torch.
 * DeviceCamera shadows every Camera and keeps the flash settings in one static flattened string,
 * so the value written by setParameters is the one later getParameters calls read. Its taken flag
 * makes open and setParameters throw. The @Before method resets both statics before each test. The
 * flash feature and camera settings must be set before launch, because the start-up toasts already
 * reflect them.
 */
package kcom.KADeveloper.partyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceCamera.class)
public class MainActivityTest {

	/**
	 * Robolectric's camera hands the same Parameters object to every getParameters() call; a
	 * device keeps its settings itself and hands out a fresh copy each time, as this one does.
	 * Like a device, it refuses use after release(), and while another app has taken the camera
	 * it can't be opened and refuses new settings.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Flattened parameters, as key=value pairs joined by semicolons; static, so every Camera
		 * instance sees the same settings, as with one physical camera.
		 */
		static String settings;
		/**
		 * While true, open() and setParameters() throw; tests flip it mid-test to make later
		 * camera calls fail.
		 */
		static boolean taken;
		/**
		 * The shadowed Camera, needed because a Parameters object is constructed for its outer
		 * Camera.
		 */
		@RealObject Camera camera;

		@Implementation
		protected static Camera open() {
			if (taken)
				throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}

		/**
		 * Makes setPreviewDisplay, stopPreview and setParameters throw once released;
		 * getParameters has no such check, so torch() still reads the settings after release.
		 */
		private void inUse() {
			if (isReleased())
				throw new RuntimeException("Camera is being used after Camera.release() was called");
		}

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			inUse();
			super.setPreviewDisplay(holder);
		}

		@Implementation
		protected void stopPreview() {
			inUse();
			super.stopPreview();
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			// The Parameters constructor is not public, so reflection builds one for this camera;
			// edits to it change nothing until passed to setParameters.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ClassParameter.from(Camera.class, camera));
			copy.unflatten(settings);
			return copy;
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			inUse();
			// The release check runs first, so a released camera reports misuse even while taken.
			if (taken)
				throw new RuntimeException("setParameters failed");
			// Stored flattened, so the next getParameters on any Camera unflattens exactly these
			// settings.
			settings = parameters.flatten();
		}
	}

	/**
	 * Flash-mode values compared against torch().
	 */
	private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;
	private static final String OFF = Camera.Parameters.FLASH_MODE_OFF;

	/**
	 * Set by launch and replaced in the recreation test; every view helper reads the current
	 * activity from it, so launch must come first.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void aCameraWithATorch() {
		// The default camera lists off and torch as flash modes with flash off, but the app finds
		// no LED unless giveTheDeviceAFlash runs first.
		DeviceCamera.settings = "flash-mode-values=off,torch;flash-mode=off";
		DeviceCamera.taken = false;
	}

	/** Starts the app as Android does, from the package's launcher entry. */
	private void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving through the manifest's launcher entry checks that it leads to an Activity
		// class.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume, as a normal launch does.
		controller = Robolectric.buildActivity(activity, intent).setup();
	}

	private void giveTheDeviceAFlash() {
		// Without this feature the app reports "No Compatible LED" at start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++)
			view(id).performClick();
	}

	/** The camera failed: the app says so, and the LED box no longer claims it is open. */
	private void assertTheCameraFailedAndTheLedBoxIsUnchecked() {
		assertEquals("There Is A Problem.", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) view(R.id.checkLED)).isChecked());
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int background() {
		return ((ColorDrawable) view(R.id.rlay).getBackground()).getColor();
	}

	private ShadowCamera camera() {
		// Reads the activity's static cam field each call, so after a reopen it reports the new
		// camera.
		return shadowOf(MainActivity.cam);
	}

	private String torch() {
		// Goes through DeviceCamera.getParameters, so it shows the flash mode the app last stored.
		return MainActivity.cam.getParameters().getFlashMode();
	}

	private void after(long ms) {
		// The main looper is paused, so tasks run only as this advances the clock; after(0) runs
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the clock to the next change of the screen's colour (a click may move it on). */
	private void toTheNextPhase() {
		int colour = background();
		// Capped at 2000 one-millisecond steps so a screen that never changes ends the loop and
		// fails the next assertion instead of hanging.
		for (int i = 0; i < 2000 && background() == colour; i++)
			after(1);
	}

	/** No phase follows: the screen stays black for longer than a whole cycle. */
	private void assertNoPhaseFollows() {
		// 1000 ms outruns the default cycle of 630 + 63 = 693 ms.
		for (int i = 0; i < 1000; i++) {
			after(1);
			assertEquals(Color.BLACK, background());
		}
	}

	/** The screen shows colour now and for ms milliseconds, and then no longer. */
	private void assertPhase(int colour, long ms) {
		assertEquals(colour, background());
		// For example assertPhase(BLACK, 630) checks black still shows 629 ms on and has gone at
		// 630 ms.
		after(ms - 1);
		assertEquals(colour, background());
		after(1);
		assertNotEquals(colour, background());
	}

	@Test
	public void startOpensTheScreenWithItsControlsAndFindsNoLedWithoutAFlash() throws Exception {
		launch();
		assertTrue(view(R.id.colorLayout).isShown());
		assertTrue(view(R.id.speedLayout).isShown());
		assertEquals("START", text(R.id.toggleStartStop));
		assertEquals("80", text(R.id.tVSpeed));
		assertEquals(Color.BLACK, background());
		assertTrue(ShadowToast.showedToast("KADeveloper"));
		assertTrue(ShadowToast.showedToast("Tab The Screen To Show\\Hide Settings"));
		assertTrue(ShadowToast.showedToast("No Compatible LED"));
	}

	@Test
	public void startAlternatesBlackAndTheColourAndStopEndsIt() throws Exception {
		launch();
		click(R.id.toggleStartStop, 1);
		assertTrue(view(R.id.rlay).getKeepScreenOn());
		after(0);
		// The default cycle is 630 ms black then 63 ms of colour, white unless another is chosen.
		assertPhase(Color.BLACK, 630);
		assertPhase(Color.WHITE, 63);
		// Moves to the start of the next colour phase, so the stop below is seen to force black.
		after(630);
		click(R.id.toggleStartStop, 1);
		assertEquals(Color.BLACK, background());
		assertFalse(view(R.id.rlay).getKeepScreenOn());
		assertNoPhaseFollows();
	}

	@Test
	public void theChosenColourOrARandomOneShowsInTheColourPhase() throws Exception {
		launch();
		click(R.id.radioButton2, 1);
		assertEquals("RED was chosen", ShadowToast.getTextOfLatestToast());
		click(R.id.toggleStartStop, 1);
		// Skips the black phase so the check starts as red appears.
		after(630);
		assertPhase(Color.RED, 63);

		click(R.id.radioButton8, 1);
		assertEquals("RANDOM was chosen", ShadowToast.getTextOfLatestToast());
		List<Integer> seven = Arrays.asList(Color.WHITE, Color.RED, Color.BLUE, Color.GREEN,
				Color.YELLOW, Color.CYAN, Color.MAGENTA);
		Set<Integer> seen = new HashSet<>();
		// Samples the start of each of 50 colour phases; seen must hold more than one colour, so
		// random choices must vary.
		for (int i = 0; i < 50; i++) {
			after(630);
			assertTrue(seven.contains(background()));
			seen.add(background());
			after(63);
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void speedButtonsMoveTheCounterWithinItsBoundsAndSetTheColourPhase() throws Exception {
		launch();
		click(R.id.bAdd, 1);
		assertEquals("81", text(R.id.tVSpeed));
		click(R.id.toggleStartStop, 1);
		after(600);
		// Every expected colour phase fits (101 − speed) × 3 ms: 80 gives 63, 81 gives 60, 100
		// gives 3 and 1 gives 300; black stays ten times that here.
		assertPhase(Color.WHITE, 60);

		// From 81, twenty clicks would reach 101; the counter stops at 100.
		click(R.id.bAdd, 20);
		assertEquals("100", text(R.id.tVSpeed));
		// The new speed may only take hold at a phase change, so the clock is first brought to
		// one.
		toTheNextPhase();
		assertPhase(Color.WHITE, 3);

		// A hundred clicks from 100 would go below zero; the counter stops at 1.
		click(R.id.bSub, 100);
		assertEquals("1", text(R.id.tVSpeed));
		toTheNextPhase();
		assertPhase(Color.WHITE, 300);
	}

	@Test
	public void flashRateSetsTheBlackPhaseAndToastsWhenTheTouchEnds() throws Exception {
		launch();
		SeekBar bar = (SeekBar) view(R.id.flashRateSeekBar);
		OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called directly to stand for a drag: tracking starts, progress changes,
		// tracking stops, and the toast is expected on stop.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(5);
		listener.onStopTrackingTouch(bar);
		assertEquals("Flash rate changed", ShadowToast.getTextOfLatestToast());
		click(R.id.toggleStartStop, 1);
		after(0);
		// Progress 5 makes black 25 times the 63 ms colour phase.
		assertPhase(Color.BLACK, 63 * 25);
	}

	@Test
	public void aTapOnTheScreenHidesTheSettingsAndTheNextShowsThem() throws Exception {
		launch();
		click(R.id.rlay, 1);
		assertEquals(View.GONE, view(R.id.colorLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.speedLayout).getVisibility());
		click(R.id.rlay, 1);
		assertEquals(View.VISIBLE, view(R.id.colorLayout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.speedLayout).getVisibility());
	}

	@Test
	public void theLedBoxTurnsTheTorchOnWithTheSurfaceAndOffAgain() throws Exception {
		giveTheDeviceAFlash();
		launch();
		SurfaceView surface = (SurfaceView) view(R.id.hiddenSurfaceView);
		// The fake holder never reports a surface on its own, so each registered callback is told
		// the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		assertFalse(ShadowToast.showedToast("There Is A Problem."));
		click(R.id.checkLED, 1);
		assertTrue(camera().isPreviewing());
		assertEquals(TORCH, torch());
		assertEquals(Color.WHITE, background());
		assertTrue(view(R.id.rlay).getKeepScreenOn());
		// The preview goes to the hidden surface's holder.
		assertSame(surface.getHolder(), camera().getPreviewDisplay());

		click(R.id.checkLED, 1);
		assertFalse(camera().isPreviewing());
		assertTrue(camera().isReleased());
		assertEquals(Color.BLACK, background());
		assertFalse(view(R.id.rlay).getKeepScreenOn());

		// While another app holds the camera, the box can't stay checked; once it is free, it can.
		DeviceCamera.taken = true;
		// open() throws here, so the box must end unchecked with the failure toast.
		click(R.id.checkLED, 1);
		assertTheCameraFailedAndTheLedBoxIsUnchecked();
		DeviceCamera.taken = false;
		click(R.id.checkLED, 1);
		assertEquals(TORCH, torch());
	}

	@Test
	public void theStrobeFlashesTheTorchAndStoppingLeavesItOn() throws Exception {
		giveTheDeviceAFlash();
		launch();
		click(R.id.checkLED, 1);
		click(R.id.toggleStartStop, 1);
		after(0);
		// With the LED box checked the torch follows the strobe: off during black, torch during
		// colour.
		assertEquals(OFF, torch());
		after(630);
		assertEquals(TORCH, torch());
		after(63);
		assertEquals(OFF, torch());
		click(R.id.toggleStartStop, 1);
		// Stopping with the box still checked leaves the torch on and the screen white, as with
		// the box alone.
		assertEquals(TORCH, torch());
		assertEquals(Color.WHITE, background());
		assertTrue(view(R.id.rlay).getKeepScreenOn());

		// Another app takes the camera: switching the torch fails, and the strobe goes on without it.
		DeviceCamera.taken = true;
		// The restart calls setParameters, which throws while taken.
		click(R.id.toggleStartStop, 1);
		after(0);
		assertTheCameraFailedAndTheLedBoxIsUnchecked();
		toTheNextPhase();
		assertPhase(Color.BLACK, 630);

		// The same when the torch is to stay on as the strobe stops.
		DeviceCamera.taken = false;
		click(R.id.checkLED, 1);
		DeviceCamera.taken = true;
		// Clears the earlier failure toast so the assertion sees only the one from this stop.
		ShadowToast.reset();
		click(R.id.toggleStartStop, 1);
		assertTheCameraFailedAndTheLedBoxIsUnchecked();
	}

	@Test
	public void withoutATorchModeOrACameraToOpenTheLedBoxOpensNoCamera() throws Exception {
		giveTheDeviceAFlash();
		// Flash modes that lack torch.
		DeviceCamera.settings = "flash-mode-values=off,on,auto;flash-mode=off";
		assertTheProbeFindsNoLed("No Compatible LED");
		// The camera opened at start to probe was released.
		assertTrue(camera().isReleased());
		// No flash-mode list at all.
		DeviceCamera.settings = "flash-mode=off";
		assertTheProbeFindsNoLed("No Compatible LED");
		DeviceCamera.taken = true;
		// open() throws during the probe, so the start shows the failure toast instead.
		assertTheProbeFindsNoLed("There Is A Problem.");
	}

	/** The start shows toast, and then the LED box opens no camera. */
	private void assertTheProbeFindsNoLed(String toast) throws Exception {
		ShadowToast.reset();
		launch();
		assertTrue(ShadowToast.showedToast(toast));
		// The box must not open another camera, so cam stays the object left by the probe.
		Camera probed = MainActivity.cam;
		ShadowToast.reset();
		click(R.id.checkLED, 1);
		assertEquals("No Compatible LED", ShadowToast.getTextOfLatestToast());
		assertSame(probed, MainActivity.cam);
	}

	@Test
	public void pauseStopsTheStrobeAndTheCameraAndResumeRestartsThem() throws Exception {
		giveTheDeviceAFlash();
		launch();
		click(R.id.checkLED, 1);
		controller.pause();
		assertTrue(camera().isReleased());
		controller.resume();
		// Resume reopens the camera, and camera() now follows the new cam.
		assertFalse(camera().isReleased());
		assertTrue(camera().isPreviewing());
		assertEquals(TORCH, torch());
		assertSame(((SurfaceView) view(R.id.hiddenSurfaceView)).getHolder(), camera().getPreviewDisplay());

		click(R.id.toggleStartStop, 1);
		after(0);
		controller.pause();
		assertTrue(camera().isReleased());
		assertFalse(view(R.id.rlay).getKeepScreenOn());
		// No phase runs while paused.
		assertNoPhaseFollows();
		controller.resume();
		assertTrue(view(R.id.rlay).getKeepScreenOn());
		after(0);
		// A strobe paused in its black phase resumes with the colour phase.
		assertPhase(Color.WHITE, 63);

		controller.pause();
		DeviceCamera.taken = true;
		controller.resume();
		assertTheCameraFailedAndTheLedBoxIsUnchecked();
	}

	@Test
	public void recreationRestoresTheSettingsWithoutProbingOrGreetingAgain() throws Exception {
		giveTheDeviceAFlash();
		launch();
		click(R.id.radioButton2, 1);
		click(R.id.bAdd, 1);
		((SeekBar) view(R.id.flashRateSeekBar)).setProgress(10);
		click(R.id.rlay, 1);
		Camera probed = MainActivity.cam;
		ShadowToast.reset();

		// Recreation restores saved state: no greeting, no new probe and the same cam object.
		controller.recreate();
		assertFalse(ShadowToast.showedToast("KADeveloper"));
		assertSame(probed, MainActivity.cam);
		assertEquals("81", text(R.id.tVSpeed));
		assertEquals(View.GONE, view(R.id.colorLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.speedLayout).getVisibility());
		click(R.id.toggleStartStop, 1);
		after(0);
		// Speed 81 gives a 60 ms colour phase, and progress 10 makes black 20 times that; red is
		// kept.
		assertPhase(Color.BLACK, 60 * 20);
		assertPhase(Color.RED, 60);
		click(R.id.checkLED, 1);
		// Checking the box opens a camera of its own rather than reusing the probed one.
		assertNotSame(probed, MainActivity.cam);

		// The process is killed in the background, and a new one restores the activity.
		Bundle saved = new Bundle();
		// Clearing the static fields after destroy mimics a new process, which would start without
		// them.
		controller.pause().stop().saveInstanceState(saved).destroy();
		MainActivity.camParamsOn = MainActivity.camParamsOff = null;
		ShadowToast.reset();
		// The new activity is built with the saved bundle rather than from the launcher entry.
		controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
		click(R.id.toggleStartStop, 1);
		// Starting the strobe turns the torch on at once even though the static parameter fields
		// were cleared.
		assertEquals(TORCH, torch());
		assertFalse(ShadowToast.showedToast("There Is A Problem."));
	}
}
