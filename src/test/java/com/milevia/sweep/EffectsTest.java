package com.milevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.Particle;

import main.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	private static int count(Object[] items) {
		int n = 0;
		for (Object item : items) {
			if (item != null) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Races on track 3, where it rains, and after the countdown turns hard on the asphalt and runs
	 * on onto the verge; gives the planes (rain and skid marks) drawn in the last frame.
	 */
	private static int slideOnRainyTrack(Device device, boolean particles) {
		if (!particles) {
			device.tap(0.45f, 0.7f);
		}
		device.tap(0.45f, 0.5f);
		device.tap(0.9f, 0.1f);
		device.press(0.75f, 0.6f);
		device.frames(90);
		device.release(0.75f, 0.6f);
		device.frames(30);
		assertEquals(3, device.state.usertrack);
		device.tap(0.9f, 0.1f);
		device.frames(280);
		device.press(0.25f, 0.6f);
		device.frames(40);
		device.release(0.25f, 0.6f);
		device.frames(200);
		Recorder gl = Recorder.on(device);
		device.frames(1);
		int planes = 0;
		for (Object[] call : gl.calls("glDrawArrays")) {
			planes += (Integer) call[3] == 12 ? 1 : 0;
		}
		return planes;
	}

	@Test
	public void particlesSkidMarksAndRainOnlyWithParticlesOn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", 0).edit()
				.putString("highscores", "0|0|f|0|0|0|t|0|0|0|f|0|0|0|t|0").commit();
		Device device = Device.start();
		State state = device.state;
		int planes = slideOnRainyTrack(device, true);
		assertTrue(state.rainy);
		assertTrue(planes >= 100 + count(state.skidmarks));
		assertTrue(count(state.skidmarks) > 0);
		// dust (0) from loose ground and smoke (1) from sliding on asphalt
		boolean[] types = new boolean[2];
		for (Particle p : state.particles) {
			if (p != null) {
				types[p.type] = true;
			}
		}
		assertTrue(types[0] && types[1]);

		Device off = Device.start();
		assertEquals(0, slideOnRainyTrack(off, false));
		assertEquals(0, count(off.state.skidmarks) + count(off.state.particles));
	}
}
