/*
 * Checks model loading in three forms: OBJ text parsed into flat vertex and texture-coordinate
 * arrays, binary models and tracks read from streams that return only a few bytes per read, and
 * named animations whose frame is picked by number. Drawing goes through a Recorder, so scale
 * factors, draw counts and vertex pointers can be checked.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import data.ObjectAnimationModel;
import data.ObjectModel;
import data.ObjectModelBinary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void objTextBecomesDrawableBuffers() throws Exception {
		// The constructor gets four zero bytes, and loadModel then parses the OBJ text. The scale
		// 2 shows up later as the first glScalef argument.
		ObjectModel model = new ObjectModel(new ByteArrayInputStream(new byte[4]), 2f, "triangle");
		model.loadModel(text("v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0.5 0.25\nvn 0 0 1\nf 3/1/1 2/1/1 1//1\n"));
		// Vertices come out in face order, so "f 3 2 1" puts vertex 3 first. The texture v comes
		// back flipped, 1 - 0.25 = 0.75. The corner written without a texture index (1//1) gets 0,
		// 0.
		assertArrayEquals(new float[] { 0, 1, 0, 1, 0, 0, 0, 0, 0 }, model.getVertecies(), 0f);
		assertArrayEquals(new float[] { 0.5f, 0.75f, 0.5f, 0.75f, 0, 0 }, model.getCoords(), 0f);
		Recorder gl = new Recorder(GLStandIn.create());
		model.drawObject(gl.gl());
		assertEquals(2f, (Float) gl.calls("glScalef").get(0)[1], 0f);
		// One triangle draws 3 vertices; argument 3 of the recorded glDrawArrays call is that
		// count.
		assertEquals(3, gl.calls("glDrawArrays").get(0)[3]);
	}

	/**
	 * Gives at most seven bytes a read, as a buffered or compressed stream may.
	 */
	private static InputStream trickle(byte[] data) {
		// Capping each read at 7 bytes makes any loader that expects one read to fill its buffer
		// come up short.
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 7));
			}
		};
	}

	@Test
	public void binaryModelsAndTracksReadWholeFromShortReads() throws Exception {
		// Each raw resource is read whole once and then parsed twice, from a plain stream and from
		// the trickling one; both results must match.
		byte[] car = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.car).readAllBytes();
		byte[] track = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.track1).readAllBytes();
		assertArrayEquals(new ObjectModel(new ByteArrayInputStream(car), 1f, "car").getVertecies(),
				new ObjectModel(trickle(car), 1f, "car").getVertecies(), 0f);
		ObjectModelBinary whole = new ObjectModelBinary(new ByteArrayInputStream(track));
		ObjectModelBinary part = new ObjectModelBinary(trickle(track));
		assertArrayEquals(whole.getVertecies(), part.getVertecies(), 0f);
		assertArrayEquals(whole.getCoords(), part.getCoords(), 0f);
		Recorder gl = new Recorder(GLStandIn.create());
		part.drawObject(gl.gl());
		// The whole track is drawn in one glDrawArrays call with three vertices per face.
		assertEquals(part.face_number * 3, gl.calls("glDrawArrays").get(0)[3]);
	}

	@Test
	public void animationFramesWrapButDeathHoldsItsLast() {
		// The "al" line declares walk with 3 frames and death with 2. Each "a" block's first
		// vertex x is 10 plus the block's index, so the drawn x shows which frame was used.
		StringBuilder obj = new StringBuilder("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\nal walk=3 death=2\n");
		String[][] frames = { { "walk", "0" }, { "walk", "1" }, { "walk", "2" }, { "death", "0" }, { "death", "1" } };
		for (int i = 0; i < frames.length; i++) {
			obj.append("a " + frames[i][0] + " " + frames[i][1] + "\nv " + (10 + i) + " 0 0\nv 1 0 0\nv 0 1 0\n");
		}
		ObjectAnimationModel model = new ObjectAnimationModel(text(obj.toString()), 1f, "walker");
		Recorder gl = new Recorder(GLStandIn.create());
		// Walk at frame 4 wraps to 4 mod 3 = 1, the second block, with x 11. Death at 7 stays on
		// its last frame, the fifth block, with x 14. The unknown "run" sets no vertex pointer,
		// which leaves two in all.
		model.drawObject(gl.gl(), "walk", 4);
		model.drawObject(gl.gl(), "death", 7);
		model.drawObject(gl.gl(), "run", 0);
		List<Object[]> pointers = gl.calls("glVertexPointer");
		assertEquals(2, pointers.size());
		assertEquals(11f, ((FloatBuffer) pointers.get(0)[4]).get(0), 0f);
		assertEquals(14f, ((FloatBuffer) pointers.get(1)[4]).get(0), 0f);
	}
}
