/*
 * Draws a string as a row of scaled, textured glyph quads. Each character picks a cell of a 10 by
 * 10 texture grid, and its advance comes from the kerning table. When centerX is set, the advances
 * are summed first so the row is centered on x.
 */
package common;

import javax.microedition.khronos.opengles.GL10;

public class RenderHelper {
	/**
	 * Indexed by character code minus 32. Each value is divided by 31.125 and clamped to 0.5..0.8,
	 * so 19.5 advances about 0.627 units.
	 */
	public static float[] bauhauskerning = { 9.375f , 12.75f , 16.5f , 22.875f , 17.25f , 31.125f , 23.625f , 8.25f , 11.625f , 12.375f , 15.75f , 22.875f , 11.625f , 8.625f , 12f , 12f , 19.5f , 14.25f , 19.5f , 17.25f , 19.5f , 18f , 19.875f , 19.125f , 19.5f , 19.875f , 12f , 12f , 17.625f , 22.875f , 17.625f , 18.375f , 25.875f , 19.875f , 26.75f , 26.25f , 24.375f , 16.125f , 16.125f , 21.375f , 20.625f , 10.5f , 11.625f , 21.375f , 17.875f , 27.75f , 19.875f , 26.25f , 18.75f , 26.25f , 19.875f , 14.625f , 18.375f , 19.875f , 20.25f , 27.75f , 19.125f , 19.875f , 18.75f , 12.375f , 11.625f , 12.375f , 18f , 18.375f , 15f , 20.625f , 19.875f , 19.5f , 20.25f , 19.5f , 11.25f , 20.25f , 18f , 9.375f , 15.375f , 18f , 9.375f , 26.25f , 18.375f , 19.5f , 19.875f , 20.25f , 10.5f , 13.125f , 11.625f , 18.375f , 15.375f , 26.25f , 18f , 18.375f , 17.625f , 12.75f , 13.125f , 12.75f , 21.375f , 8.625f , 8.625f , 8.625f , 8.625f , 8.625f };

	public static void drawText(GL10 gl, float x, float y,float scale_t, String text,boolean centerX) {
		float czx=1f/10;
		float offset=0;
		if (centerX) {
			// Half of the unscaled text width, used to center the text on x
			float width=0;
			for (int i=0;i<text.length();i++) {
				int cc=(((int)text.charAt(i))-32);
				if (cc<0 || cc>=bauhauskerning.length) cc=0;
				float frac=bauhauskerning[cc]/31.125f;
				if (frac<0.5f) frac=0.5f;
				if (frac>0.8f) frac=0.8f;
				width+=frac;
			}
			offset=width/2;
		}
		float cx=0;
		for (int i=0;i<text.length();i++) {
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// The pen position is in unscaled units and is multiplied by scale after the centering
			// offset is subtracted. glLoadIdentity discards the caller's modelview, so x and y are
			// absolute.
			gl.glTranslatef(x+cx*scale_t-offset*scale_t, y, -5);
			gl.glScalef(scale_t, scale_t, scale_t);

			int cc=(((int)text.charAt(i))-32);
			// A few codes beyond the table are remapped to cells 91 to 98. Any other out-of-range
			// code then falls back to cell 0.
			if (cc==164) cc=91;
			if (cc==182) cc=92;
			if (cc==181) cc=93;
			if (cc==188) cc=94;
			if (cc==196) cc=95;
			if (cc==214) cc=96;
			if (cc==213) cc=97;
			if (cc==220) cc=98;
			if (cc<0 || cc>=bauhauskerning.length) cc=0;
			// Column is cc%10 and row is cc/10 in 0.1-wide cells, so 'A' gives cc 33 and x1 = y1 =
			// 0.3.
			float x1=(cc%10)*czx;
			float y1=(cc/10)*czx;
			RenderBox.drawmemory(gl, x1,y1+0.003f, x1 + czx, y1 + czx+0.003f, true);
			gl.glPopMatrix();
			float frac=bauhauskerning[cc]/31.125f;
			if (frac<0.5f) frac=0.5f;
			if (frac>0.8f) frac=0.8f;
			cx+=frac;
		}
	}
}
