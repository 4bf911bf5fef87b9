package com.milevia.sweep;

import data.Pos;

import java.util.function.BooleanSupplier;

/**
 * Drives the player as a player would: holds the left or right half of the screen toward the
 * next path point, one frame at a time.
 */
public class Driver {

	private final Device device;
	private int held = 0;

	public Driver(Device device) {
		this.device = device;
	}

	/**
	 * Starts the race on the shown track: from the title through the garage and track select.
	 */
	public static Driver race() {
		Device device = Device.start();
		device.tap(0.45f, 0.5f);
		device.tap(0.9f, 0.1f);
		device.tap(0.9f, 0.1f);
		return new Driver(device);
	}

	public Device device() {
		return device;
	}

	public void frame() {
		Pos p = device.state.player;
		float[] path = device.state.path;
		int i = p.current_path_i;
		float want = 90 - (float) Math.atan2(path[i * 2 + 1] - p.y, path[i * 2] - p.x) * 57.2958f;
		float diff = (want - p.ang) % 360;
		if (diff > 180) {
			diff -= 360;
		}
		if (diff < -180) {
			diff += 360;
		}
		// Turning left raises the car's angle.
		int side = diff > 5 ? -1 : diff < -5 ? 1 : 0;
		if (side != held) {
			if (held != 0) {
				device.release(0.5f + held * 0.25f, 0.6f);
			}
			if (side != 0) {
				device.press(0.5f + side * 0.25f, 0.6f);
			}
			held = side;
		}
		device.frames(1);
	}

	/**
	 * Drives until the condition holds, or the frames run out.
	 */
	public boolean until(BooleanSupplier condition, int frames) {
		for (int n = 0; n < frames && !condition.getAsBoolean(); n++) {
			frame();
		}
		return condition.getAsBoolean();
	}
}
