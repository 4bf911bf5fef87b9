/*
 * Draws a string as a row of slanted, textured quads in a single draw call. drawText turns each
 * character into an atlas index and fills three parallel arrays with its triangle indices, corner
 * positions and texture corners, moving the pen along by a step taken from the kerning table.
 * getDrawList, getVertex and getTex copy those arrays into buffers. draw then binds the buffers
 * and issues one glDrawElements over 6 indices per character, sampling whatever texture is bound
 * as a 10 by 10 glyph grid.
 */
package common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class RenderFont {
	
	 public static final int COORDS_PER_VERTEX = 3;
	    public static final int TEX_PER_VERTEX = 2;


		/**
		 * Holds 100 widths indexed by character code minus 32. drawText divides each width by
		 * 31.125 and clamps the result to 0.5..0.8, so slot 0 (9.375) advances 0.5 and slot 5
		 * (31.125) advances 0.8 character sizes.
		 */
		public static float[] bauhauskerning = new float[] { 9.375f, 12.75f, 16.5f,
				22.875f, 17.25f, 31.125f, 23.625f, 8.25f, 11.625f, 12.375f,
				15.75f, 22.875f, 11.625f, 8.625f, 12.0f, 12.0f, 19.5f, 14.25f,
				19.5f, 17.25f, 19.5f, 18.0f, 19.875f, 19.125f, 19.5f, 19.875f,
				12.0f, 12.0f, 17.625f, 22.875f, 17.625f, 18.375f, 25.875f,
				19.875f, 26.75f, 26.25f, 24.375f, 16.125f, 16.125f, 21.375f,
				20.625f, 10.5f, 11.625f, 21.375f, 17.875f, 27.75f, 19.875f,
				26.25f, 18.75f, 26.25f, 19.875f, 14.625f, 18.375f, 19.875f,
				20.25f, 27.75f, 19.125f, 19.875f, 18.75f, 12.375f, 11.625f,
				12.375f, 18.0f, 18.375f, 15.0f, 20.625f, 19.875f, 19.5f, 20.25f,
				19.5f, 11.25f, 20.25f, 18.0f, 9.375f, 15.375f, 18.0f, 9.375f,
				26.25f, 18.375f, 19.5f, 19.875f, 20.25f, 10.5f, 13.125f, 11.625f,
				18.375f, 15.375f, 26.25f, 18.0f, 18.375f, 17.625f, 12.75f, 13.125f,
				12.75f, 21.375f, 8.625f, 8.625f, 8.625f, 8.625f, 8.625f, };
	
	 public static final short[] drawOrder = { 0, 1, 2, 0, 2, 3 };

		
		/**
		 * Each character takes 6 index slots, 12 position slots and 8 texture slots, so an empty
		 * string gives empty arrays and a draw with zero indices. offset adds up the advances in
		 * units of size.
		 */
		public static void drawText(GL10 gl ,float x,float y, float size, String text, boolean center) {
			float unit = 1F/10;
			
			short[] drawlist = new short[text.length() * 6];
			float[] coords = new float[text.length() * 12];
			float[] texture = new float[text.length() * 8];

			float flexlength = 0.0f;
			float offset =0.0f;


			// When centering, flexlength becomes half the sum of the clamped advances, and every
			// glyph is shifted left by flexlength times size. Two glyphs advancing 0.5 each give
			// flexlength 0.5, which places them at x - 0.5*size and at x.
			if(center){

				flexlength =0;
				for (int i = 0; i < text.length(); i++) {
					
					int index = text.charAt(i) - 32;

					if (index < 0 || index >= bauhauskerning.length)
						index = 0;
					
					float advance = bauhauskerning[index]
							/ 31.125f;
	
							if (advance < 0.5f)
							advance = 0.5f;
	
							if (advance > 0.8f)
							advance = 0.8f;

					flexlength += advance;
}
flexlength /=2;
			}
			for (int i = 0; i < text.length(); i++) {
				
				int index = text.charAt(i) - 32;

				// Eight codes past the end of the table are sent to slots 91 to 98 before the
				// range check. Any other out-of-range code, including characters below 32, falls
				// back to slot 0.
				if (index == 164) index = 91;
				if (index == 182) index = 92;
				if (index == 181) index = 93;
				if (index == 188) index = 94;
				if (index == 196) index = 95;
				if (index == 214) index = 96;
				if (index == 213) index = 97;
				if (index == 220) index = 98;
				
				if (index < 0 || index >= bauhauskerning.length)
					index = 0;

				// These indices point at this glyph's four vertices, which start at 4*i. They form
				// triangles (0,1,2) and (0,2,3) over the corners in the order top-left,
				// bottom-left, bottom-right, top-right.
				drawlist[0 + (i * 6)] = (short) (0 + (i * 4));
				drawlist[1 + (i * 6)] = (short) (1 + (i * 4));
				drawlist[2 + (i * 6)] = (short) (2 + (i * 4));
				drawlist[3 + (i * 6)] = (short) (0 + (i * 4));
				drawlist[4 + (i * 6)] = (short) (2 + (i * 4));
				drawlist[5 + (i * 6)] = (short) (3 + (i * 4));
				
				// width is half the quad's extent, and slant moves only the top corners to the
				// right. With size 1, the bottom edge runs from charX-0.6 to charX+0.6 and the top
				// edge from charX-0.3 to charX+0.9.
				float slant = size * 0.3f;
				float width = size * 0.6f;
				
				// advance by the accumulated kerning, shifted left by half the text length when centering
				float charX = x + offset * size - flexlength * size;
				
				  coords[0 + (i * 12)] = charX - width  + slant;
		    	  coords[1 + (i * 12)] = y + width;
		    	  coords[2 + (i * 12)] = 0.0f;
		    	 
		    	  coords[3 + (i * 12)] = charX - width ;
		    	  coords[4 + (i * 12)] = y - width;
		    	  coords[5 + (i * 12)] = 0.0f;
		    	 
		    	  coords[6 + (i * 12)] = charX + width;
		    	  coords[7 + (i * 12)] = y - width;
		    	  coords[8 + (i * 12)] = 0.0f;
		    	 
		    	  coords[9 + (i * 12)] = charX + width + slant;
		    	  coords[10 + (i * 12)] = y + width;
		    	  coords[11 + (i * 12)] = 0.0f;
				

		        // The column is index%10 and the row is index/10, each measured in tenths of the
		        // atlas, with v nudged down by 0.003. Index 33 maps to u 0.3..0.4 and v
		        // 0.303..0.403, and the top corners take the smaller v.
		        float i_u  = (index % 10) * unit;
		        float i_v  = (index / 10) * unit + 0.003f;
		        float i_u2  = i_u + unit;
		        float i_v2  = (index / 10) * unit + unit + 0.003f;

		        
		        texture[0 + (i * 8)] = i_u;
		        texture[1 + (i * 8)] = i_v;
		        
		        texture[2 + (i * 8)] = i_u;
		        texture[3 + (i * 8)] = i_v2;

         texture[4 + (i * 8)] = i_u2;
         texture[5 + (i * 8)] = i_v2;


         texture[6 + (i * 8)] = i_u2;
         texture[7 + (i * 8)] = i_v;
			
				float advance = bauhauskerning[index]
						/ 31.125f;
				if (advance < 0.5f)
					advance = 0.5f;

				if (advance > 0.8f)
					advance = 0.8f;

				offset += advance;
			
			}
			
			draw(  gl,   getVertex( coords),  getTex( texture),  getDrawList( drawlist), drawlist.length);

		}

		/**
		 * Copies the array into a direct buffer in native byte order and rewinds it to position 0
		 * so GL reads from the first element. getVertex and getTex do the same for float arrays.
		 */
		public static ShortBuffer getDrawList(short[] drawOrder) {
	    	ByteBuffer dlb = ByteBuffer.allocateDirect(
	                // (# of coordinate values * 2 bytes per short)
	    			drawOrder.length * 2);
	        dlb.order(ByteOrder.nativeOrder());
	        ShortBuffer drawListBuffer = dlb.asShortBuffer();
	        drawListBuffer.put(drawOrder);
	        drawListBuffer.position(0);
	        
	    	return drawListBuffer;
		}

		public static FloatBuffer getVertex(float[] mySquareCoords) {
			ByteBuffer bb = ByteBuffer.allocateDirect(
	                // (# of coordinate values * 4 bytes per float)
				 mySquareCoords.length * 4);
	        bb.order(ByteOrder.nativeOrder());
	        FloatBuffer vertexBuffer = bb.asFloatBuffer();
	        vertexBuffer.put(mySquareCoords);
	        vertexBuffer.position(0);
	        return (vertexBuffer);
		}
		

		public static FloatBuffer getTex(float[] mySquareCoords) {
	        ByteBuffer bb = ByteBuffer.allocateDirect(
	                // (# of coordinate values * 4 bytes per float)
	        		mySquareCoords.length * 4);
	             bb.order(ByteOrder.nativeOrder());
	             FloatBuffer texBuffer = bb.asFloatBuffer();
	             texBuffer.put(mySquareCoords);
	             texBuffer.position(0);
	             return (texBuffer);
		}

		public static void draw(GL10 gl, FloatBuffer coord, FloatBuffer tex,
				ShortBuffer drawlist, int length) {
	        // Enabled the vertex buffer for writing and to be used during rendering.
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	  // Point to our buffers
	        gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, coord);
	        gl.glTexCoordPointer(TEX_PER_VERTEX, GL10.GL_FLOAT, 0, tex);
			
	        // Draw each glyph as two triangles
	        gl.glDrawElements(GL10.GL_TRIANGLES,length , GL10.GL_UNSIGNED_SHORT, drawlist);

	        // Disable vertex array drawing to avoid conflicts with shapes that don't use it.
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			
		}
		
}
