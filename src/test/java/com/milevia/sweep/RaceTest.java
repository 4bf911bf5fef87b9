/*
 * Plays whole races, with Driver steering the player along the path, and checks what a race leaves
 * in State and in the saved preferences. Driver.until steps one frame at a time and reports
 * whether its condition came true within the frame budget.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import main.State;
import main.StateConfig.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {

	@Test
	public void carsWaitForTheCountdownThenThreeLapsEndOnTheFinishScreen() {
		Driver driver = Driver.race();
		State state = driver.device().state;
		assertEquals(Views.GAME, state.view);
		float x = state.player.x, ox = state.opponents[0].x;
		// During 150 frames of countdown, neither the player nor the first opponent moves.
		driver.device().frames(150);
		assertEquals(x, state.player.x, 0f);
		assertEquals(ox, state.opponents[0].x, 0f);
		// The race must end within 9000 frames. The lap counter then reads 3, and at least three
		// cars are in finish_order.
		assertTrue(driver.until(() -> state.view == Views.FINISH, 9000));
		assertEquals(3, state.player.lap);
		assertTrue(state.player.besttime > 0 && state.player.besttime < state.player.finishtime / 2);
		assertTrue(state.finish_order.size() >= 3);
	}

	@Test
	public void finishScreenGoesOnToTheGarage() {
		Driver driver = Driver.race();
		State state = driver.device().state;
		assertTrue(driver.until(() -> state.view == Views.FINISH, 9000));
		// finish_order holds car ids in finishing order, and the player's id is 9. The one-based
		// position therefore points at the player's own entry.
		assertEquals(9, (int) state.finish_order.get(state.player.position - 1));
		driver.device().tap(0.9f, 0.1f);
		assertEquals(Views.GARAGE, state.view);
	}

	@Test
	public void recordsAreKeptSavedAndReadBack() {
		Driver driver = Driver.race();
		State state = driver.device().state;
		assertTrue(driver.until(() -> state.player.finished, 9000));
		int position = state.player.position;
		// This race's records land at index 1 of besttimes and bestlaps. A finish in the top three
		// opens tracks_opened[2] and stores 7 minus the position, so first place gives 6 and third
		// gives 4.
		assertEquals(state.player.finishtime, state.besttimes[1]);
		assertEquals(state.player.besttime, state.bestlaps[1]);
		assertEquals(position <= 3, state.tracks_opened[2]);
		assertEquals(position <= 3 ? 7 - position : 0, state.tracks_positions[1]);
		assertTrue(state.newbesttime && state.newbestlap);
		// Saved records are groups of four fields joined by "|": best time, best lap, "t" or "f"
		// for opened, and the position score. The second group holds this race's track.
		String saved = driver.device().controller.get().getPreferences(Context.MODE_PRIVATE).getString("highscores", "");
		assertTrue(saved.startsWith("0|0|f|0|" + state.besttimes[1] + "|" + state.bestlaps[1] + "|t|"));

		// A second Device.start reads the same preferences and must restore every record.
		State again = Device.start().state;
		assertEquals(state.besttimes[1], again.besttimes[1]);
		assertEquals(state.bestlaps[1], again.bestlaps[1]);
		assertEquals(state.tracks_opened[2], again.tracks_opened[2]);
		assertEquals(state.tracks_positions[1], again.tracks_positions[1]);
	}

	@Test
	public void recordsFollowTheFinishingPositionNotAnEarlierSample() {
		Driver driver = Driver.race();
		State state = driver.device().state;
		// The player first drives to lap 2's checkpoint. Then, on every frame, the test forces
		// checkorder to 1 and the position to 9 while fewer than three cars have finished, or to 1
		// after that.
		assertTrue(driver.until(() -> state.player.lap == 2 && state.player.checkpoint, 9000));
		// Hold a stale race-order sample that disagrees with the finishing position.
		assertTrue(driver.until(() -> {
			state.checkorder = 1;
			if (!state.player.finished) {
				state.player.position = state.finish_order.size() < 3 ? 9 : 1;
			}
			return state.player.finished;
		}, 3000));
		int position = state.player.position;
		// The player is appended to finish_order on finishing, so the real position equals the
		// list's size, and the records must follow it.
		assertEquals(state.finish_order.size(), position);
		assertEquals(position <= 3, state.tracks_opened[2]);
		assertEquals(position <= 3 ? 7 - position : 0, state.tracks_positions[1]);
	}

	@Test
	public void lateFramesCatchUpOneStepForEach16msBanked() {
		Device device = Device.start();
		// With 34 ms banked, 34 / 16 gives two extra steps, and 34 - 32 leaves 2 ms.
		device.renderer.missing = 34;
		device.renderer.tmptime = System.currentTimeMillis() + 1000;
		float animation = device.state.animation;
		device.frames(1);
		// the frame's own step and two to catch up, with 2 ms carried over
		assertEquals(animation + 3, device.state.animation, 0f);
		assertEquals(2, device.renderer.missing);
	}

	@Test
	public void aNewRaceClearsTheNewBestFlags() {
		Driver driver = Driver.race();
		State state = driver.device().state;
		state.newbesttime = true;
		state.newbestlap = true;
		// Pausing and then choosing restart (0.57) must clear both flags that the test set by
		// hand.
		driver.device().tap(0.1f, 0.1f);
		driver.device().tap(0.45f, 0.57f);
		assertFalse(state.newbesttime);
		assertFalse(state.newbestlap);
	}
}
