/*
 * Checks the texture and vertex arrays that the text and quad helpers pass to GL, read back from
 * the recorded calls.
 */
package com.milevia.sweep;

import static org.junit.Assert.assertEquals;

import common.RenderBox;
import common.RenderFont;
import common.RenderHelper;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/**
	 * Index 4 of a recorded pointer call is the buffer argument, which follows the name and the
	 * size, type and stride.
	 */
	private static FloatBuffer buffer(Recorder gl, String call, int i) {
		return (FloatBuffer) gl.calls(call).get(i)[4];
	}

	@Test
	public void textTakesItsGlyphCellsFromTheFontAtlas() {
		Recorder gl = new Recorder(GLStandIn.create());
		RenderFont.drawText(gl.gl(), 0f, 0f, 1f, "Aä", false);
		RenderFont.drawText(gl.gl(), 0f, 0f, 1f, "A", true);
		FloatBuffer tex = buffer(gl, "glTexCoordPointer", 0);
		// 'A' is cell 33 and 'ä' cell 95, each cell 0.1 wide with v offset by 0.003
		assertEquals(0.3f, tex.get(0), 1e-6);
		assertEquals(0.303f, tex.get(1), 1e-6);
		assertEquals(0.403f, tex.get(3), 1e-6);
		assertEquals(0.5f, tex.get(8), 1e-6);
		assertEquals(0.903f, tex.get(9), 1e-6);
		// Two glyphs at six indices each give 12 for the first glDrawElements.
		assertEquals(12, gl.calls("glDrawElements").get(0)[2]);
		// centred text moves left by half its advance, 19.875 / 31.125 for 'A'
		float left = buffer(gl, "glVertexPointer", 0).get(0);
		assertEquals(left - 19.875f / 31.125f / 2, buffer(gl, "glVertexPointer", 1).get(0), 1e-6);
	}

	@Test
	public void helperTextCentresSpecialLettersAndDrawsUnknownOnesFromTheFirstCell() {
		Recorder gl = new Recorder(GLStandIn.create());
		RenderHelper.drawText(gl.gl(), 0f, 0f, 1f, "ä", true);
		// 'ä' is cell 95 and advances 0.5, so centred it starts 0.25 to the left
		assertEquals(-0.25f, (Float) gl.calls("glTranslatef").get(0)[1], 1e-6);
		assertEquals(0.5f, buffer(gl, "glTexCoordPointer", 0).get(0), 1e-6);
		// Neither "é" nor the newline has a cell of its own, so both are drawn with u 0.
		RenderHelper.drawText(gl.gl(), 0f, 0f, 1f, "é\n", false);
		assertEquals(0f, buffer(gl, "glTexCoordPointer", 1).get(0), 0f);
		assertEquals(0f, buffer(gl, "glTexCoordPointer", 2).get(0), 0f);
	}

	@Test
	public void quadsTakeTheirTextureRectangleFromTheTop() {
		Recorder gl = new Recorder(GLStandIn.create());
		// The arguments are u0, v0, u1, v1. The corners come out as (u0, v0), (u0, v1), (u1, v1),
		// (u1, v0), the quad starts at x -1, and its two triangles use six indices.
		RenderBox.drawmemory(gl.gl(), 0.3291f, 0.46679f, 0.98632f, 0.623046f, false);
		FloatBuffer tex = buffer(gl, "glTexCoordPointer", 0);
		float[] expected = { 0.3291f, 0.46679f, 0.3291f, 0.623046f, 0.98632f, 0.623046f, 0.98632f, 0.46679f };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], tex.get(i), 1e-6);
		}
		assertEquals(-1f, buffer(gl, "glVertexPointer", 0).get(0), 0f);
		assertEquals(6, gl.calls("glDrawElements").get(0)[2]);
	}
}
