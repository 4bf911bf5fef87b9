/*
 * Checks that Device.start ends with loading done: 3 textures, 23 models counted on ObjectModel
 * and a level set, with the title shown after one more frame.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import data.ObjectModel;

import main.StateConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startLoadsTexturesAndModelsThenShowsTheTitle() {
		Device device = Device.start();
		assertFalse(device.renderer.loading_assets);
		assertEquals(3, device.state.textures_i);
		assertEquals(23, ObjectModel.models_i);
		assertNotNull(device.state.level);
		device.frames(1);
		assertEquals(StateConfig.Views.TITLE, device.state.view);
	}
}
