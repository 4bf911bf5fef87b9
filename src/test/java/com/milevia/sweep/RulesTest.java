/*
 * Tests game rules one piece at a time. Most tests use a State with track 1 loaded and the game
 * view set, stepping cars built by hand instead of going through menus. Cars are Pos objects
 * placed by hand and moved with update. Laps, collisions, surface grip, race position, steering,
 * shadow height, stored records and time text are read straight from fields or recorded GL calls.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.Common;

import data.Pos;

import levels.Level1;

import main.State;
import main.StateConfig.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Loads track1 from the raw resources into a new State and sets the game view, skipping the
	 * menus.
	 */
	private static State race() {
		State state = new State();
		state.loadTrack(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.track1));
		state.view = Views.GAME;
		return state;
	}

	/**
	 * A car at the middle of a four-point area, facing along the road (+x on the start straight).
	 */
	private static void placeIn(Pos car, float[] area) {
		// The mean of the four corners lies inside a convex four-point zone such as the finish or
		// the checkpoint.
		car.x = (area[0] + area[2] + area[4] + area[6]) / 4;
		car.y = (area[1] + area[3] + area[5] + area[7]) / 4;
		car.ang = 90;
	}

	private static void setWheels(Pos car, float x, float y) {
		// Each wheel sits 0.0035 to one side and 0.006 ahead of or behind the centre. Cars 0.005
		// by 0.003 apart therefore overlap, while cars 0.02 apart do not.
		car.lfpos_x = x + 0.0035; car.lfpos_y = y + 0.006;
		car.rfpos_x = x - 0.0035; car.rfpos_y = y + 0.006;
		car.lrpos_x = x + 0.0035; car.lrpos_y = y - 0.006;
		car.rrpos_x = x - 0.0035; car.rrpos_y = y - 0.006;
	}

	@Test
	public void geometry() {
		// (0.2, 0.2) lies inside the first triangle, while (0.6, 0.6) lies beyond the line x + y =
		// 1 that bounds the second.
		assertTrue(Common.pointInsidePolygon(0.2, 0.2, 0, 0, 0, 1, 1, 0));
		assertFalse(Common.pointInsidePolygon(0.6, 0.6, 0, 0, 1, 0, 0, 1));
		// Read as x, y, height triples, the corners lie on height = x + 2y, so (0.25, 0.25) gives
		// 0.25 + 0.5 = 0.75.
		assertEquals(0.75, Common.getHeightOnPolygon(0.25, 0.25, 0, 0, 0, 1, 0, 1, 0, 1, 2), 1e-9);
		Pos a = new Pos(0, 0, 0, 0, 0), b = new Pos(0, 0, 0, 0, 1);
		setWheels(a, 0, 0);
		setWheels(b, 0.005f, 0.003f);
		assertTrue(Common.collision(a, b));
		setWheels(b, 0.02f, 0);
		assertFalse(Common.collision(a, b));
	}

	@Test
	public void aLapNeedsTheCheckpointFirstAndTheBestLapIsKept() {
		State state = race();
		Pos car = new Pos(0, 0, 0, 90, 9);
		// Crossing the finish before the checkpoint counts no lap; crossing it after the
		// checkpoint counts one.
		placeIn(car, state.track.finish);
		car.update(state, 1);
		assertEquals(0, car.lap);
		placeIn(car, state.track.checkpoint);
		car.update(state, 1);
		placeIn(car, state.track.finish);
		car.update(state, 1);
		assertEquals(1, car.lap);
		// The first lap's time, 3, is kept as the best, because the slower second lap must not
		// replace it.
		assertEquals(3, car.besttime);
		placeIn(car, state.track.checkpoint);
		for (int i = 0; i < 10; i++) {
			car.update(state, 1);
		}
		placeIn(car, state.track.finish);
		car.update(state, 1);
		assertEquals(2, car.lap);
		assertEquals(3, car.besttime);
	}

	@Test
	public void aCarDrivingIntoTheWallBouncesBack() {
		State state = race();
		// The outer wall of the start straight stands from y -0.55 to -0.58.
		Pos car = new Pos(0, 0, -0.545f, 180, 9);
		car.dy = -0.002f;
		car.update(state, 0);
		assertTrue(car.dy > 0);
		assertTrue(car.collision);
	}

	@Test
	public void surfaceTypesSlipAndGripComeFromTextureCoordinates() {
		State state = race();
		state.collision_i = 0;
		// Every case gives all three corners the same texture coordinate, so that coordinate is
		// the surface under every wheel of the car at (0, -0.3).
		state.track_verticies = new float[] { -1, 0, -1, 1, 0, -1, 0, 0, 1 };
		// u, v, the surface type and whether it slips
		float[][] cases = { { 0.1f, 0.8f, 3, 0 }, { 0.7f, 0.7f, 1, 0 }, { 0.95f, 0.7f, 2, 1 },
				{ 0.1f, 0.5f, 1, 0 }, { 0.1f, 0.3f, 2, 0 }, { 0.1f, 0.1f, 0, 0 } };
		for (float[] c : cases) {
			state.track_coords = new float[] { c[0], c[1], c[0], c[1], c[0], c[1] };
			Pos car = new Pos(0, 0, -0.3f, 0, 9);
			// acc starts at 10, above every cap. For type 3, four wheels sum to 12, half of that
			// is 6, and one update leaves 6 / 1.4.
			car.acc = 10;
			car.update(state, 0);
			assertEquals(c[2], car.p1, 0);
			assertEquals(c[2], car.p4, 0);
			assertEquals(c[3] == 1, car.slip);
			// acceleration is capped at half the four wheels' types, then decays by 1.4
			assertEquals(2 * c[2], car.acc * 1.4f, 1e-4);
		}
	}

	@Test
	public void raceOrderCountsTheOpponentsAhead() {
		State state = race();
		state.countdown = 0;
		// The player is at path progress 5 on lap 0. Opponents 0 and 1 are at 10, opponent 8 is a
		// lap ahead, and the rest are at 1, so three cars lead and the player is fourth.
		state.player = new Pos(0, 0, 0, 90, 9);
		state.player.total_path_i = 5;
		for (int i = 0; i < 9; i++) {
			state.opponents[i] = new Pos(0, 0, 0.1f * i, 90, i);
			state.opponents[i].total_path_i = i < 2 ? 10 : 1;
		}
		state.opponents[8].lap = 1;
		state.update(0);
		assertEquals(4, state.player.position);
	}

	@Test
	public void opponentsTurnTheShortWayAcrossTheWrap() {
		State state = race();
		state.countdown = 0;
		// The two opponents face the same way, written as 260 and -80. Their targets lie just
		// either side of 180 degrees by atan2, so turning the short way depends on wrapping the
		// angle difference.
		state.player = new Pos(5, 0, 5, 90, 9);
		state.opponents[0] = new Pos(0, 0, 0, 260, 0);
		state.opponents[1] = new Pos(1, 0, 0, -80, 1);
		// heading -80 for the first (atan2 170 degrees), 260 for the second (atan2 -170 degrees)
		state.path[0] = -0.4924f;
		state.path[1] = 0.0868f;
		state.opponents[1].current_path_i = 1;
		state.path[2] = 1 - 0.4924f;
		state.path[3] = -0.0868f;
		state.update(0);
		assertTrue(state.opponents[0].turnleft);
		assertFalse(state.opponents[0].turnright);
		assertTrue(state.opponents[1].turnright);
		assertFalse(state.opponents[1].turnleft);
	}

	@Test
	public void theShadowSitsAtTheFourWheelsAverageHeight() {
		State state = race();
		state.countdown = 0;
		Pos car = new Pos(0, 0, 0, 0, 9);
		// Raising only the left rear wheel to 0.004 makes the four-wheel average 0.001. The first
		// glTranslatef z adds a further 0.0005 on top of that.
		car.lrpos_z = 0.004;
		Recorder gl = new Recorder(GLStandIn.create());
		new Level1(state).drawCar(gl.gl(), "car", car, true);
		assertEquals(0.001f + 0.0005f, (Float) gl.calls("glTranslatef").get(0)[2], 1e-7);
	}

	@Test
	public void storedRecordsAreReadGroupByGroupKeepingWhatParsed() {
		// The stored string holds two groups of four fields. In the first group, "y" does not
		// parse, so the time 100 is kept and the lap and opened flag keep their defaults. The
		// second group is read in full.
		RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", 0).edit()
				.putString("highscores", "100|y|t|2|9000|800|t|3").commit();
		State state = Device.start().state;
		assertEquals(100, state.besttimes[0]);
		assertEquals(0, state.bestlaps[0]);
		assertFalse(state.tracks_opened[0]);
		assertEquals(9000, state.besttimes[1]);
		assertEquals(800, state.bestlaps[1]);
		assertEquals(3, state.tracks_positions[1]);
	}

	@Test
	public void timesAndPositionsAreShownAsWords() {
		MyGLRenderer renderer = Device.start().renderer;
		// 83045 ms reads as 1 minute, 23 s and 45 ms, and 605300 ms as 10 minutes, 5 s and 300 ms.
		// 1000001 ms shows all zeros.
		assertEquals("01:23:045", renderer.displayMinutes(83045));
		assertEquals("10:05:300", renderer.displayMinutes(605300));
		assertEquals("00:00:000", renderer.displayMinutes(1000001));
		// 11 takes "th", the same suffix as 4.
		assertEquals("1st 2nd 3rd 4th 11th", renderer.displayPosition(1) + " " + renderer.displayPosition(2) + " "
				+ renderer.displayPosition(3) + " " + renderer.displayPosition(4) + " " + renderer.displayPosition(11));
	}
}
