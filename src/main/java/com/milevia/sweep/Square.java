package com.milevia.sweep;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad centered on the origin, drawn as two textured triangles. The update methods replace the
 * vertex and texture buffers, and draw(gl) uses whichever were set last.
 */
public class Square {
    FloatBuffer vertexBuffer;
    FloatBuffer texBuffer;
    private final ShortBuffer drawListBuffer;
    static final int COORDS_PER_VERTEX = 3;
    static final int TEX_PER_VERTEX = 2;
    float squareCoords[] = {
            -0.5f,  0.5f, 0.0f,   // top left
            -0.5f, -0.5f, 0.0f,   // bottom left
            0.5f, -0.5f, 0.0f,   // bottom right
            0.5f,  0.5f, 0.0f }; // top right

    /**
     * The left vertices get u = 1 and the right ones u = 0, so the default texture is mirrored
     * horizontally.
     */
    float texCoords[] = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    /**
     * Both triangles share the diagonal from vertex 0 to vertex 2.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices


    // Set color with red, green, blue and alpha (opacity) values
    float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };

    public Square() {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // Native byte order lets GL read the floats straight from the direct buffer.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        // put() leaves the position at the end, and GL reads from the current position, so it is
        // rewound.
        vertexBuffer.position(0);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                texCoords.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        texBuffer = bb2.asFloatBuffer();
        texBuffer.put(texCoords);
        texBuffer.position(0);


        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);
    }

    public void updateCoord(float px, float py){

    	 float mySquareCoords[] = {
    	            -px,  py, 0.0f,   // top left
    	            -px, -py, 0.0f,   // bottom left
    	            px, -py, 0.0f,   // bottom right
    	            px,  py, 0.0f }; // top right

    	 ByteBuffer bb = ByteBuffer.allocateDirect(
                 // (# of coordinate values * 4 bytes per float)
    			 mySquareCoords.length * 4);
         bb.order(ByteOrder.nativeOrder());
         vertexBuffer = bb.asFloatBuffer();
         vertexBuffer.put(mySquareCoords);
         vertexBuffer.position(0);

    }
    
    /**
     * The left edge takes u = i_x and the right edge u = p_x; the top takes v = p_y and the bottom
     * v = i_y.
     */
    public void updateTex(float p_x, float p_y,float i_x, float i_y){

    	 float mySquareCoords[] = {
    			 i_x, p_y,
    			 i_x, i_y,
    			 p_x, i_y,
    			 p_x, p_y
    	  };
    	 texCoords = mySquareCoords;

   	 ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
   			 mySquareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        texBuffer = bb.asFloatBuffer();
        texBuffer.put(mySquareCoords);
        texBuffer.position(0);
   	 

   }
    

    public void draw(GL10 gl, float p_x, float p_y,float i_x, float i_y,float px,float py) {

    	updateTex(p_x,p_y,i_x,i_y);
		updateCoord( px, py);

		draw(gl);
    }
    public void draw(GL10 gl, float p_x, float p_y,float i_x, float i_y,float p) {

    	updateTex(p_x,p_y,i_x,i_y);
    	
   	        	 
		// Height follows the texture rectangle's aspect: p = 0.5 with a 0.5 by 0.25 rectangle
		// gives py = 0.25. If i_x equals p_x the float division gives infinity or NaN rather than
		// throwing.
		updateCoord( p  , ((i_y -p_y)/(i_x -p_x)) * p );

		draw(gl);
    }


    public void draw(GL10 gl,float p_x, float p_y,float i_x, float i_y) {

    	// Only the texture changes. The vertex buffer stays as last set, or the constructor's
    	// square if it was never updated.
    	updateTex(p_x,p_y,i_x,i_y);
   	 
		draw(gl);
    }
    
    public void draw(GL10 gl) {
        // Enabled the vertex buffer for writing and to be used during rendering.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Set color for drawing.
        gl.glColor4f(color[0], color[1], color[2], color[3]);

     // Point to our buffers
        gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(TEX_PER_VERTEX, GL10.GL_FLOAT, 0, texBuffer);
        
        
        // Draw the square as two triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, drawOrder.length, GL10.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array drawing to avoid conflicts with shapes that don't use it.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
