package common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class RenderBox {

	 public static final int COORDS_PER_VERTEX = 3;
    public static final int TEX_PER_VERTEX = 2;
    public static final short drawOrder[] = { 0, 1, 2, 0, 2, 3 };
    /**
     * drawOrder must stay declared above these fields. Static fields initialize in text order, so
     * updateDrawList would otherwise read a null array.
     */
    public static final ShortBuffer drawlist = updateDrawList();
    /**
     * coords is a slanted quad: the top edge runs from -0.3 to 0.9 and the bottom edge from -0.6
     * to 0.6, at height ±0.6. coords2 spans -1 to 1 on both axes.
     */
    public static final FloatBuffer coords = updateCoord(0.6f, 0.6f, 0.3f);
    public static final FloatBuffer coords2 = updateCoord(1.0f, 1.0f, 0.0f);

    
    public static ShortBuffer updateDrawList() {
    	ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);
        
    	return drawListBuffer;
    	
    	
	}

	public static FloatBuffer updateCoord(float px, float py, float offset){

   	   float mySquareCoords[] = {
   	            -px +offset,  py, 0.0f,   // top left
   	            -px, -py, 0.0f,   // bottom left
   	            px, -py, 0.0f,   // bottom right
   	            px +offset,  py, 0.0f }; // top right

   	 ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
   			 mySquareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(mySquareCoords);
        vertexBuffer.position(0);
        
        return vertexBuffer;

   }
	/**
	 * The top edge is shifted right by half of px, so px = 0.4 gives a top edge from -0.2 to 0.6.
	 */
	public static FloatBuffer updateCoord(float px, float py){
		   	   float mySquareCoords[] = {
		   	            -px + 0.5f*px,  py, 0.0f,   // top left
		   	            -px, -py, 0.0f,   // bottom left
		   	            px, -py, 0.0f,   // bottom right
		   	            px + 0.5f*px,  py, 0.0f }; // top right

		   	 ByteBuffer bb = ByteBuffer.allocateDirect(
		                // (# of coordinate values * 4 bytes per float)
		   			 mySquareCoords.length * 4);
		        bb.order(ByteOrder.nativeOrder());
		        FloatBuffer vertexBuffer = bb.asFloatBuffer();
		        vertexBuffer.put(mySquareCoords);
		        vertexBuffer.position(0);
		        
		        return vertexBuffer;

		   }
   
    /**
     * v is flipped: p_y = 0.2 becomes 0.8 at the top vertices.
     */
    public static FloatBuffer updateTex(float p_x, float p_y,float i_x, float i_y){

   	 float mySquareCoords[] = {
   			 p_x, 1 - p_y,
   			 p_x, 1 - i_y,
   			 i_x, 1 - i_y,
   			 i_x, 1 - p_y
   	  };


   	 ByteBuffer bb = ByteBuffer.allocateDirect(
               // (# of coordinate values * 4 bytes per float)
   			 mySquareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = bb.asFloatBuffer();
        texBuffer.put(mySquareCoords);
        texBuffer.position(0);
        return texBuffer;
   
   }
   
    public static void draw(GL10 gl, float p_x, float p_y,float i_x, float i_y,float px,float py) {

    	draw(  gl,   updateCoord( px, py),  updateTex( p_x,  p_y,i_x,i_y),  updateDrawList());
    }
    public static void draw(GL10 gl, float p_x, float p_y,float i_x, float i_y,float p) {

    	  // Passing 1 - p_y cancels the flip in updateTex, so the top takes v = p_y. The height is
    	  // p times the texture rectangle's height over its width.
    	  draw(  gl,   updateCoord( p,    ((i_y -p_y)/(i_x -p_x)) *p),  updateTex( p_x,  1 - p_y,i_x,1 - i_y),  updateDrawList());
    }


    public static void draw(GL10 gl,float p_x, float p_y,float i_x, float i_y) {

    	 draw(gl, updateCoord( 0.5f, 0.5f),  updateTex( p_x,  p_y,i_x,i_y),  updateDrawList());
    }
    
    /**
     * Geometry comes from the cached buffers, so only the texture buffer is allocated per call.
     * slanted picks the slanted quad over the full square.
     */
    public static void drawmemory(GL10 gl,float p_x, float p_y,float i_x, float i_y, boolean slanted) {

   	 draw(gl, slanted?coords:coords2,  updateTex( p_x,  1 - p_y,i_x,1 - i_y),  drawlist);

   }
    
    public static void draw(GL10 gl) {
		draw(gl, updateCoord( 0.5f, 0.5f),  updateTex( 0.0f,  0.0f,1.0f,1.0f),  updateDrawList());
	}
	
    public static void draw(GL10 gl, FloatBuffer coord, FloatBuffer tex,ShortBuffer drawlist) {
        // Enabled the vertex buffer for writing and to be used during rendering.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

  // Point to our buffers
        gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, coord);
        gl.glTexCoordPointer(TEX_PER_VERTEX, GL10.GL_FLOAT, 0, tex);
		
        // Draw the square as two triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, drawOrder.length, GL10.GL_UNSIGNED_SHORT, drawlist);

        // Disable vertex array drawing to avoid conflicts with shapes that don't use it.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

}
