/*
 * Drives the title, garage, track-select and pause menus through Device taps and holds, and checks
 * the shared State after each step. Touch points are fractions of the 800 by 480 screen. hold
 * presses one half of the screen and records every value a State field passes through, so browsing
 * is checked as an exact sequence of values. Steps within a test depend on the ones before them,
 * because each test keeps one Device and its State throughout.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import data.ObjectModelBinary;

import java.util.List;
import java.util.function.IntSupplier;

import main.State;
import main.StateConfig.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/**
	 * Holds one half of the screen until the value read by the given reader has changed the
	 * given number of times, and gives the values it passed through.
	 */
	private static String hold(Device device, float x, int changes, IntSupplier value) {
		// The starting value opens the returned string, so "8 9 10" means the hold began at 8 and
		// saw two changes.
		int last = value.getAsInt();
		String seen = "" + last;
		device.press(x, 0.6f);
		// The loop allows 60 frames for each wanted change plus 60 more, for example 360 frames
		// for 5 changes, and it stops as soon as the last change is seen. If the value stalls, the
		// string comes back short and the caller's equality check fails instead of hanging.
		for (int n = 60 * changes + 60; n > 0 && changes > 0; n--) {
			device.frames(1);
			if (value.getAsInt() != last) {
				last = value.getAsInt();
				seen += " " + last;
				changes--;
			}
		}
		// Releasing and then running 60 frames lets the view settle before the caller's next step.
		device.release(x, 0.6f);
		device.frames(60);
		return seen;
	}

	@Test
	public void titleTogglesAndStart() {
		Device device = Device.start();
		State state = device.state;
		// Each toggle is checked right after its tap. A tap at the left edge must leave the title
		// shown. Tapping each toggle a second time restores it, and then the middle tap opens the
		// garage.
		device.tap(0.45f, 0.7f);
		assertFalse(state.allowparticles);
		device.tap(0.45f, 0.9f);
		assertFalse(state.hard);
		device.tap(0.8f, 0.7f);
		assertTrue(state.showfps);
		device.tap(0.15f, 0.5f);
		assertEquals(Views.TITLE, state.view);
		device.tap(0.45f, 0.7f);
		device.tap(0.45f, 0.9f);
		device.tap(0.8f, 0.7f);
		assertTrue(state.allowparticles);
		assertTrue(state.hard);
		assertFalse(state.showfps);
		device.tap(0.45f, 0.5f);
		assertEquals(Views.GARAGE, state.view);
	}

	@Test
	public void garageBrowsesBothWaysWithWrapBackAndNext() {
		Device device = Device.start();
		State state = device.state;
		device.tap(0.45f, 0.5f);
		// Holding right steps the car index up and wraps from 12 to 0. Holding left wraps from 0
		// back to 12, so the index runs 0 to 12.
		assertEquals("8 9 10 11 12 0", hold(device, 0.75f, 5, () -> state.usercar));
		assertEquals("0 12 11", hold(device, 0.25f, 2, () -> state.usercar));
		// The top-left tap goes back and the top-right tap goes next. Going back to the title and
		// forward again keeps the chosen car, index 11, whose name is then checked.
		device.tap(0.1f, 0.1f);
		assertEquals(Views.TITLE, state.view);
		device.tap(0.45f, 0.5f);
		device.tap(0.9f, 0.1f);
		assertEquals(Views.TRACKS, state.view);
		assertEquals("Cobra", state.carnames[state.usercar]);
	}

	@Test
	public void trackSelectBrowsesLoadsTracksWithWeatherAndKeepsLockedTracksShut() {
		Device device = Device.start();
		State state = device.state;
		device.tap(0.45f, 0.5f);
		device.tap(0.9f, 0.1f);
		// One frame after track select opens, a track model is loaded; it is kept so the test can
		// check that browsing replaces it.
		device.frames(1);
		ObjectModelBinary first = state.track;
		Recorder gl = Recorder.on(device);
		// Holding left from track 1 wraps to 7 and then reaches 6. The recorder installed just
		// before this captures the fog set up for the newly loaded track.
		assertEquals("1 7 6", hold(device, 0.25f, 2, () -> state.usertrack));
		assertNotSame(first, state.track);
		assertTrue(state.rainy);
		assertTrue(state.snow);
		List<Object[]> fog = gl.calls("glFogfv");
		// Element 1 of the colour array in the last glFogfv call must match exactly, so any change
		// to the track's fog colour breaks this line.
		assertEquals(0.87890625f, ((float[]) fog.get(fog.size() - 1)[2])[1], 0f);
		// Browsing right from 6 wraps through 7 and 1 to track 3. There rain stays on, snow goes
		// off, and path_i must read 38.
		assertEquals("6 7 1 2 3", hold(device, 0.75f, 4, () -> state.usertrack));
		assertTrue(state.rainy);
		assertFalse(state.snow);
		assertEquals(38, state.path_i);
		// Next on track 3 keeps track select shown in this fresh start. Back to the garage and
		// next again returns to track 3, and five changes (4, 5, 6, 7, 1) reach track 1, where
		// next starts the race.
		device.tap(0.9f, 0.1f);
		assertEquals(Views.TRACKS, state.view);
		device.tap(0.1f, 0.1f);
		assertEquals(Views.GARAGE, state.view);
		device.tap(0.9f, 0.1f);
		hold(device, 0.75f, 5, () -> state.usertrack);
		assertEquals(1, state.usertrack);
		device.tap(0.9f, 0.1f);
		assertEquals(Views.GAME, state.view);
	}

	@Test
	public void pauseMenuContinuesRestartsAndExits() {
		// Driver steers the player for 400 frames, so it has left the start x.
		Driver driver = Driver.race();
		Device device = driver.device();
		State state = device.state;
		driver.until(() -> false, 400);
		float startx = state.track.start[0];
		assertTrue(state.player.x != startx);
		// The top-left tap pauses the race, and 30 frames later the player has not moved.
		device.tap(0.1f, 0.1f);
		assertTrue(state.pause);
		float x = state.player.x;
		device.frames(30);
		assertEquals(x, state.player.x, 0f);
		// Continue at 0.42 resumes with a countdown of 1 to 60 frames. Restart at 0.57 begins a
		// countdown above 120 and puts the player back at the start x.
		device.tap(0.45f, 0.42f);
		assertFalse(state.pause);
		assertTrue(state.countdown > 0 && state.countdown <= 60);
		device.tap(0.1f, 0.1f);
		device.tap(0.45f, 0.57f);
		assertFalse(state.pause);
		assertTrue(state.countdown > 120);
		assertEquals(startx, state.player.x, 0f);
		// After 300 frames, a new surface leaves the game paused, and the item at 0.72 exits to
		// track select.
		device.frames(300);
		device.newSurface();
		assertTrue(state.pause);
		device.tap(0.45f, 0.72f);
		assertEquals(Views.TRACKS, state.view);
	}
}
