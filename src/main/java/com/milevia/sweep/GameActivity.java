package com.milevia.sweep;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the game's GL view and hands the activity's pause and resume on to it.
 */
public class GameActivity extends Activity {

	private MyGLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new MyGLSurfaceView(this, this);
		setContentView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}
}
