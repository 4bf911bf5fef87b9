package common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad drawn as two indexed triangles. Its vertex, texture and index data live in direct
 * native-order buffers so GL can read them.
 */
public class Square {
	FloatBuffer vertexBuffer,texBuffer;
	private final ShortBuffer drawListBuffer;

    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    static final int TEX_PER_VERTEX = 2;
    float squareCoords[] = {
            -0.5f,  0.5f, 0.0f,   // top left
            -0.5f, -0.5f, 0.0f,   // bottom left
             0.5f, -0.5f, 0.0f,   // bottom right
             0.5f,  0.5f, 0.0f }; // top right
    /**
     * Default mapping: the left vertices sample u=1, so the texture appears mirrored horizontally
     * on the quad.
     */
    float texCoords[] = {
    		1f, 0.0f,//top left
    		1f,1f,//bottom left
    		0.0f,1f, // bottom right
    		0.0f,0.0f };//top right
    /**
     * Two triangles sharing the 0-2 diagonal.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

    float color[] = { 1f, 1f, 1f, 1.0f };
    
    public Square() {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(squareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);
        
        // initialize byte buffer for the texture coordinates
        ByteBuffer tt = ByteBuffer.allocateDirect(texCoords.length * 4);
        tt.order(ByteOrder.nativeOrder());
        texBuffer = tt.asFloatBuffer();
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

    /**
     * width and height are half-extents, so updateCoord(1, 0.5) gives a 2 by 1 quad centred on the
     * origin.
     */
    public void updateCoord(float width,float height) {
        float corcCoords[] = {
                -width,height, 0.0f,   // top left
                -width,-height, 0.0f,   // bottom left
                width,-height, 0.0f,   // bottom right
                width,height, 0.0f }; // top right


        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                corcCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(corcCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);
    }
    
    /**
     * x, y, width and height are the left, top, right and bottom edges of the texture rectangle,
     * not its size. v is stored as 1 minus the value, and the left vertices take the right edge,
     * as in the default mapping.
     */
    public void updateTex(float x,float y,float width,float height) {
    	texCoords = new float[]{
    			width, 1-y,//top left
        		width,1-height,//bottom left
        		x, 1-height, // bottom right
        		x, 1-y}; //top right
    	// A new buffer replaces the previous one on every call, and every draw overload makes this
    	// call.
    	ByteBuffer tt = ByteBuffer.allocateDirect(texCoords.length * 4);
        tt.order(ByteOrder.nativeOrder());
        texBuffer = tt.asFloatBuffer();
        texBuffer.put(texCoords);
        texBuffer.position(0);
    }
    /**
     * w and h are half-extents of the quad.
     */
    public void draw(GL10 gl,float x, float y,float width,float height,float w, float h) {
    	updateTex(x, y, width, height);
    	updateCoord(w,h);
    	draw(gl);
    }
    public void draw(GL10 gl,float x, float y,float width,float height,float w) {
    	updateTex(x, y, width, height);
    	// Height follows the texture rectangle's aspect ratio. For a rectangle 0.5 wide and 0.25
    	// tall with w=1, h is 0.5. This requires width != x.
    	updateCoord(w,(height-y)/(width-x)*w);
    	draw(gl);
    }
    /**
     * Keeps whatever geometry the last updateCoord set.
     */
    public void draw(GL10 gl,float x, float y,float width,float height) {
    	updateTex(x, y, width, height);
    	draw(gl);
    }
    
    /**
     * Client states are disabled again afterwards, so later draw calls start without these arrays
     * enabled.
     */
    public void draw(GL10 gl) {
        // Enable vertex and texture buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);    
        gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(TEX_PER_VERTEX, GL10.GL_FLOAT, 0, texBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, drawOrder.length,
                GL10.GL_UNSIGNED_SHORT, drawListBuffer);


        // Disable buffer 
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
