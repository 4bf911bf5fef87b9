/*
 * Reads one binary stream holding track data and a mesh, all big-endian. The data comes in this
 * order: 8 finish floats, 8 checkpoint floats, a short start count with 4 floats per entry, an int
 * path count with 2 floats per entry, and an int collision count with 9 floats per entry. Next
 * comes a track mesh of positions and texture coordinates, kept as arrays for getVertecies and
 * getCoords. Last comes a display mesh laid out as in ObjectModel's binary form; createBuffers
 * turns it into the buffers that drawObject draws, unscaled.
 */
package data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ObjectModelBinary {

	public static int models_i = 0;

	static final int COORDS_PER_VERTEX = 3;
	static final int TEX_PER_VERTEX = 2;

	float vertex[];
	float coord[];
	float normal[];
	int face_vertex[];
	int face_coord[];
	int face_normal[];
	int draw_list[];
	float vertex_converted[];
	float coord_converted[];
	float normal_converted[];
	float track_vertex_converted[];
	float track_coord_converted[];
	short material[];
	String materials[];

	public int display = 0;

	public int texture_i = -1;

	int errors = 0;

	public boolean loaded = false;
	String file;

	public ObjectModelBinary(InputStream stream) {
		
		try
		{			
			loadModel(stream);
		}
		catch (IOException ex)
		{
			// The file field is never assigned here, so this message prints null for the name.
			System.err.printf("Cannot read model %s\n", file);
		}
	}

	public void loadModel(InputStream stream) throws IOException {

		DataInputStream data_stream = new DataInputStream(stream);
		
	    for (int i = 0; i < finish.length; i++) 
		{
	    	finish[i] = data_stream.readFloat();
		}
	    
	    for (int i = 0; i < checkpoint.length; i++) 
		{
	    	checkpoint[i] = data_stream.readFloat();
		}
		
		this.start_i = data_stream.readShort();
		
		// Reads into fixed arrays, so the counts must fit the capacities declared at the end of
		// the class: 20 starts, 128 path points and 512 collision entries.
		for (int i = 0; i < this.start_i * 4; i++) 
		{
			start[i] = data_stream.readFloat();
		}
		
		this.path_i = data_stream.readInt();
		
		for (int i = 0; i < this.path_i * 2; i++) 
		{
			path[i] = data_stream.readFloat();
		}

		this.collision_i = data_stream.readInt();
		
		for (int i = 0; i < this.collision_i * 9; i++) 
		{
			collision[i] = data_stream.readFloat();
		}		
		
		// The track mesh has no normals, and it is only stored, never drawn.
		this.track_face_number = data_stream.readInt();
		
		this.track_vertex_converted = new float[this.track_face_number * 3 * COORDS_PER_VERTEX];
		this.track_coord_converted = new float[this.track_face_number * 3 * TEX_PER_VERTEX];

		ByteBuffer buff = ByteBuffer.allocate(this.track_face_number * 3 * 4 * COORDS_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.track_vertex_converted);
		
	    buff = ByteBuffer.allocate(this.track_face_number * 3 * 4 * TEX_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.track_coord_converted);
	    
		// For 2 faces the display mesh takes 72 bytes of positions, 48 of texture coordinates and
		// 72 of normals.
		this.face_number = data_stream.readInt();
		
		this.vertex_converted = new float[this.face_number * 3 * COORDS_PER_VERTEX];
		this.normal_converted = new float[this.face_number * 3 * COORDS_PER_VERTEX];
		this.coord_converted = new float[this.face_number * 3 * TEX_PER_VERTEX];

	    buff = ByteBuffer.allocate(this.face_number * 3 * 4 * COORDS_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.vertex_converted);
		
	    buff = ByteBuffer.allocate(this.face_number * 3 * 4 * TEX_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.coord_converted);
	    
	    buff = ByteBuffer.allocate(this.face_number * 3 * 4 * COORDS_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.normal_converted);
	    
	    // Corners are already expanded, so the draw list is 0, 1, 2 up to three times face_number.
	    this.draw_list = new int[this.face_number * 3];
	    
	    for (int i = 0; i < this.face_number * 3; i++) 
	    {
	    	this.draw_list[i] = i;
	    }
		
	    data_stream.close();
		
	    System.out.printf("Model[%s]: V: %d; T: %d; N: %d; F: %d; M: %d; ", this.file, this.face_number * COORDS_PER_VERTEX * 3, this.face_number * TEX_PER_VERTEX * 3, this.face_number * COORDS_PER_VERTEX * 3, this.face_number, 0);
	    
	    createBuffers();
		
		data_stream.close();
	}

    /**
     * Returns the track mesh array itself rather than the drawn mesh.
     */
    public float[] getVertecies()
    {
    	return track_vertex_converted;
    }

    public float[] getCoords()
    {
    	return track_coord_converted;
    }
    
	public void createBuffers()
	{
	    // The vertex buffer.
	    ByteBuffer bb = ByteBuffer.allocateDirect(vertex_converted.length * 4);
	    // Native byte order is needed because GL reads these direct buffers as client arrays.
	    bb.order(ByteOrder.nativeOrder());
	    vertexBuffer = bb.asFloatBuffer();
	    vertexBuffer.put(vertex_converted);
	    vertexBuffer.position(0);

	    // The texture coordinate buffer.
	    bb = ByteBuffer.allocateDirect(coord_converted.length * 4);
	    bb.order(ByteOrder.nativeOrder());
	    texBuffer = bb.asFloatBuffer();
	    texBuffer.put(coord_converted);
	    texBuffer.position(0);
	    
	    // The normal buffer.
	    bb = ByteBuffer.allocateDirect(normal_converted.length * 4);
	    bb.order(ByteOrder.nativeOrder());
	    normalBuffer = bb.asFloatBuffer();
	    normalBuffer.put(normal_converted);
	    normalBuffer.position(0);
	}

    FloatBuffer vertexBuffer = null;
    FloatBuffer texBuffer = null;
    FloatBuffer normalBuffer = null;
	
	/** This function draws our object on screen.
	 * @param gl the GL context to draw with
	 */
	public void drawObject(GL10 gl)
	{
		// No scale is applied, so the mesh draws at file size within the caller's matrix.
		gl.glPushMatrix();
		
		if (vertexBuffer != null)
		{
			// Enabled the vertices buffer for writing and to be used during 
			// rendering.
	        gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, vertexBuffer);
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		}
		
		if (texBuffer != null)
		{
	        gl.glTexCoordPointer(TEX_PER_VERTEX, GL10.GL_FLOAT, 0, texBuffer);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		if (normalBuffer != null)
		{
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		}
		
		if (vertexBuffer != null)
		{
	        // Draw the triangles in corner order; OpenGL ES 1.x takes no unsigned int indices
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, draw_list.length);
		}
		
		if (normalBuffer != null)
		{
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		}
		
		
		if (texBuffer != null)
		{
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		
		if (vertexBuffer != null)
		{
			// Disable the vertices buffer.
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
		
		gl.glPopMatrix();
	}
	
	/**
	 * Capacities: start holds 20 entries of 4 floats, collision holds 512 entries of 3 * 3 floats,
	 * and path holds 128 pairs.
	 */
	public float start[] = new float[4 * 20];
	public float finish[] = new float[8];
	public float checkpoint[] = new float[8];
	public float collision[] = new float[3 * 3 * 512];
	public float path[] = new float[2 * 128];
	public int path_i = 0;
	public int collision_i = 0;
	public int start_i = 0;
	public int face_number = 0;
	public int track_face_number;
}
