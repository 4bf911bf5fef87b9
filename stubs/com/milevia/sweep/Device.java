/*
 * Stand-in for the device: launches GameActivity on Robolectric, plays the GL thread's part on
 * the GL stand-in (surface created, surface changed at a landscape size, then frame after frame)
 * and the touch screen's part, sending MotionEvents to the game's view. Run as a test it plays the
 * touch script named by the system property "touches".
 */
package com.milevia.sweep;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

import main.State;
import main.StateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Device {

	public static final int WIDTH = 800, HEIGHT = 480;

	public ActivityController<GameActivity> controller;
	public MyGLSurfaceView view;
	public MyGLRenderer renderer;
	public State state;
	public GL10 gl;

	/**
	 * Launches GameActivity, creates its surface and draws the loading screen until the assets
	 * are loaded.
	 */
	public static Device start() {
		Device device = new Device();
		device.controller = Robolectric.buildActivity(GameActivity.class).setup();
		ViewGroup content = device.controller.get().findViewById(android.R.id.content);
		device.view = (MyGLSurfaceView) content.getChildAt(0);
		device.renderer = device.view.mRenderer;
		device.state = device.renderer.state;
		device.newSurface();
		return device;
	}

	/**
	 * A new GL surface: created and sized on a fresh stand-in, then frames until loading ends.
	 */
	public void newSurface() {
		gl = GLStandIn.create();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
		long until = System.currentTimeMillis() + 60000;
		int n = 0;
		do {
			renderer.onDrawFrame(gl);
			Thread.yield();
			n++;
		} while (renderer.loading_assets && System.currentTimeMillis() < until);
		System.out.println("> Loading assets: loading screen drawn for " + n + " frames");
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gl);
		}
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * WIDTH, y * HEIGHT, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	public void press(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void release(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * A press and a release at one point with a frame between, as a finger taps.
	 */
	public void tap(float x, float y) {
		press(x, y);
		frames(1);
		release(x, y);
		frames(1);
	}

	/**
	 * One script line: "press x y", "move x y", "release x y", "tap x y" or "frames n"; "#"
	 * starts a comment.
	 */
	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("frames")) {
			frames(Integer.parseInt(w[1]));
		} else if (w[0].equals("press")) {
			press(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
		} else if (w[0].equals("move")) {
			move(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
		} else if (w[0].equals("release")) {
			release(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
		} else if (w[0].equals("tap")) {
			tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
		} else {
			throw new IllegalArgumentException("Unknown touch: " + line);
		}
	}

	public String shown() {
		String s = state.view.toString();
		if (state.view == StateConfig.Views.GAME) {
			if (state.pause) {
				s += " paused";
			}
			s += " lap " + Math.min(state.player.lap + 1, state.laps) + "/" + state.laps + " position " + state.player.position;
		}
		if (state.view == StateConfig.Views.GARAGE) {
			s += " " + state.carnames[state.usercar];
		}
		if (state.view == StateConfig.Views.TRACKS) {
			s += " " + state.tracknames[state.usertrack - 1] + (state.tracks_opened[state.usertrack] ? "" : " (locked)");
		}
		return s;
	}

	@Test
	public void play() throws Exception {
		String script = System.getProperty("touches", "stubs/touches.txt");
		Device device = start();
		System.out.println("> " + device.shown());
		for (String line : Files.readAllLines(Paths.get(script))) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			device.run(line);
			System.out.println(line.trim() + " > " + device.shown());
		}
	}
}
