/*
 * Builds a triangle mesh in one of two ways: the constructor reads a binary stream through
 * loadModelBinary, and loadModel reads Wavefront OBJ text. Both loaders leave per-corner arrays of
 * positions, texture coordinates and normals, plus a draw list of corner numbers. Both then call
 * createBuffers, which copies those arrays into direct native-order float buffers. drawObject
 * binds the buffers as GL client arrays under a scaled matrix and draws the corners as a triangle
 * list. It skips any buffer that is still null, so nothing is drawn until a loader has finished.
 */
package data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one triangle mesh with every face corner stored separately, so each corner has its own
 * position, texture coordinate and normal. The mesh is drawn with its corners in order, as its
 * index list counts them: 0, 1, 2 and so on.
 */
public class ObjectModel {

	/**
	 * Counts constructor calls across all instances, failed loads included; loadModel prints it.
	 */
	public static int models_i = 0;

	static final int COORDS_PER_VERTEX = 3;
	static final int TEX_PER_VERTEX = 2;

	/**
	 * Raw OBJ tables in file order, filled only by loadModel: three floats per position, two per
	 * texture coordinate and three per normal.
	 */
	float vertex[];
	float coord[];
	float normal[];
	int face_vertex[];
	int face_coord[];
	int face_normal[];
	int draw_list[];
	/**
	 * Per-corner data in draw order, with nine position floats, six texture floats and nine normal
	 * floats per face.
	 */
	float vertex_converted[];
	float coord_converted[];
	float normal_converted[];
	short material[];
	String materials[];

	public int display = 0;

	public float scale = 1.0f;

	public int texture_i = -1;

	/**
	 * Number of tokens that parseLine or parseLineFace failed to parse; it is printed after
	 * loading.
	 */
	int errors = 0;

	public boolean loaded = false;
	public String file = "";

	public ObjectModel(InputStream stream, float scale, String filename) {
		
		try
		{
			file = filename;
			this.scale = scale;
			loadModelBinary(stream);
		}
		catch (IOException ex)
		{
			// Only IOException is caught, so a failed read leaves the buffers null and drawObject
			// draws nothing.
			System.err.printf("Cannot read model %s\n", filename);
		}
		
		models_i++;
	}

	public void loadModelBinary(InputStream stream) throws IOException {

		long T = System.currentTimeMillis();
		
		DataInputStream data_stream = new DataInputStream(stream);
		
		// The stream holds a big-endian int face count, then all corner positions, then all
		// texture coordinates, then all normals, each as big-endian floats. For 2 faces that is 6
		// corners: 72 bytes of positions, 48 of texture coordinates and 72 of normals.
		int face_number = data_stream.readInt();
		
		this.vertex_converted = new float[face_number * 3 * COORDS_PER_VERTEX];
		this.normal_converted = new float[face_number * 3 * COORDS_PER_VERTEX];
		this.coord_converted = new float[face_number * 3 * TEX_PER_VERTEX];
		
	    ByteBuffer buff = ByteBuffer.allocate(face_number * 3 * 4 * COORDS_PER_VERTEX);
	    buff.clear();
	    // readFully either fills the whole block or throws EOFException, so a truncated stream
	    // fails here instead of leaving zeros.
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.vertex_converted);
		
	    buff = ByteBuffer.allocate(face_number * 3 * 4 * TEX_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.coord_converted);
	    
	    buff = ByteBuffer.allocate(face_number * 3 * 4 * COORDS_PER_VERTEX);
	    buff.clear();
	    data_stream.readFully(buff.array());
	    buff.rewind();
	    buff.asFloatBuffer().get(this.normal_converted);
	    
	    // Corners are already expanded, so the draw list simply counts 0, 1, 2 and so on.
	    this.draw_list = new int[face_number * 3];
	    
	    for (int i = 0; i < face_number * 3; i++) 
	    {
	    	this.draw_list[i] = i;
	    }
		
	    data_stream.close();
		
	    System.out.printf("Model[%s]: V: %d; T: %d; N: %d; F: %d; M: %d; ", this.file, face_number * COORDS_PER_VERTEX * 3, face_number * TEX_PER_VERTEX * 3, face_number * COORDS_PER_VERTEX * 3, face_number, 0);
	    
	    createBuffers();
	    
		System.out.printf("E: %d; T: %.3f\n", errors, (System.currentTimeMillis() - T)/1000.0f);
		
		data_stream.close();
	}
	
	public void loadModel(InputStream stream) throws IOException {

		long T = System.currentTimeMillis();
		
		BufferedReader reader;
		reader = new BufferedReader(new InputStreamReader(stream));

		int v = 0;
		int f = 0;
		int m = 0;
		int t = 0;
		int n = 0;
		// The first pass only counts lines so the arrays can be sized, and reset then rereads the
		// same text. Reset works only if the text fits in 4194304 characters; otherwise it throws
		// IOException.
		reader.mark(4194304);
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("v ")) v++;
			else
			if (line.startsWith("vt ")) t++;
			else
			if (line.startsWith("vn ")) n++;
			else
			if (line.startsWith("f ")) f++;
			else
			if (line.startsWith("usemtl ")) m++;
		}
		

		
		vertex = new float[v * COORDS_PER_VERTEX];
		coord = new float[t * TEX_PER_VERTEX];
		normal = new float[n * COORDS_PER_VERTEX];
		face_vertex = new int[f * 3];
		face_coord = new int[f * 3];
		face_normal = new int[f * 3];
		draw_list = new int[f * 3];
		vertex_converted = new float[f * COORDS_PER_VERTEX * 3];
		coord_converted = new float[f * TEX_PER_VERTEX * 3];
		normal_converted = new float[f * COORDS_PER_VERTEX * 3];
		material = new short[m];
		materials = new String[m];
	    
	    System.out.printf("Model[%d]: %s; V: %d; T: %d; N: %d; F: %d; M: %d; ", models_i, this.file, v, t, n, f, m);
	    reader.reset();

	    int k = 0;
		int t_vt = 0;
		int t_vn = 0;
		f = 0;
	    
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("v ")) {
				float[] values = parseLine(line);
				for(int z = 0;z < values.length && z < COORDS_PER_VERTEX;z++)
					vertex[k + z] = values[z];
				k = k + COORDS_PER_VERTEX;
			} else if (line.startsWith("vt ")) {
				float[] values = parseLine(line);
				for(int z = 0;z < values.length && z < TEX_PER_VERTEX;z++)
				{
					if (z == 1)
					{
						// Flips the second texture coordinate, so 0.25 in the file becomes 0.75.
						values[z] = 1.0f - values[z];
					}
					
					coord[t_vt + z] = values[z];
				}
				
				t_vt = t_vt + TEX_PER_VERTEX;
			} else if (line.startsWith("vn ")) {
				float[] values = parseLine(line);
				for(int z = 0;z < values.length && z < COORDS_PER_VERTEX;z++)
					normal[t_vn + z] = values[z];
				t_vn += COORDS_PER_VERTEX;
			} else if (line.startsWith("f ")) {
				// Faces look up the tables as filled so far, so a face must come after the v, vt
				// and vn lines it names.
				int[] values = parseLineFace(line);
				for(int z = 0;z < 3;z++) {
					this.draw_list[f * 3 + z] = f * 3 + z;
					// OBJ indices start at 1, hence the minus one. For face f = 1, corner z = 2
					// and position index 4, the target starts at 1 * 9 + 2 * 3 = 15 and the source
					// at (4 - 1) * 3 = 9.
					vertex_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 0] = vertex[(values[z * 3 + 0] - 1) * COORDS_PER_VERTEX + 0];
					vertex_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 1] = vertex[(values[z * 3 + 0] - 1) * COORDS_PER_VERTEX + 1];
					vertex_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 2] = vertex[(values[z * 3 + 0] - 1) * COORDS_PER_VERTEX + 2];
					
					// An index of 0 means the corner has no texture coordinate or normal, as in
					// 1//3, so that slot keeps its zeros.
					if (values[z * 3 + 1] > 0)
					{
						this.coord_converted[f * TEX_PER_VERTEX * 3 + z * TEX_PER_VERTEX + 0] = this.coord[(values[z * 3 + 1] - 1) * TEX_PER_VERTEX + 0];
						this.coord_converted[f * TEX_PER_VERTEX * 3 + z * TEX_PER_VERTEX + 1] = this.coord[(values[z * 3 + 1] - 1) * TEX_PER_VERTEX + 1];
					}
					
					if (values[z * 3 + 2] > 0)
					{
						this.normal_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 0] = this.normal[(values[z * 3 + 2] - 1) * COORDS_PER_VERTEX + 0];
						this.normal_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 1] = this.normal[(values[z * 3 + 2] - 1) * COORDS_PER_VERTEX + 1];
						this.normal_converted[f * COORDS_PER_VERTEX * 3 + z * COORDS_PER_VERTEX + 2] = this.normal[(values[z * 3 + 2] - 1) * COORDS_PER_VERTEX + 2];
					}
				}
				
				f++;
			}
		}
		
		createBuffers();
		
		System.out.printf("E: %d; T: %.3f\n", this.errors, (System.currentTimeMillis() - T)/1000.0f);
		
		reader.close();
	}
	
	public void createBuffers()
	{
	    // The vertex buffer.
	    ByteBuffer bb = ByteBuffer.allocateDirect(vertex_converted.length * 4);
	    // GL reads client arrays in native byte order, so each buffer is direct and reordered
	    // before the floats go in, at 4 bytes per float.
	    bb.order(ByteOrder.nativeOrder());
	    vertexBuffer = bb.asFloatBuffer();
	    // This copies the array, so later changes to the converted arrays reach the buffer only if
	    // createBuffers runs again.
	    vertexBuffer.put(vertex_converted);
	    // Rewinds so that GL reads from the first float.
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

	/**
	 * Splits on single spaces and parses up to three numbers after the keyword; any that are
	 * missing stay 0. A bad token adds an error and leaves its slot at 0, and a doubled space
	 * makes an empty token, so "v  1 2 3" gives 0, 1, 2 with one error.
	 */
	public float[] parseLine(String line) {
		float[] values = new float[COORDS_PER_VERTEX];
		String[] r = line.split(" ");
		for (int t = 1; t < r.length && t <= values.length; t++) {
			try {
				values[t - 1] = Float.parseFloat(r[t]);
			} catch (java.lang.NumberFormatException e) {
				errors++;
			}
		}
		return values;
	}

	/**
	 * Returns nine ints, the position, texture and normal index for each of the first three
	 * corners; a fourth corner is ignored. Empty parts between slashes become 0, so "f 1/2/3 4//6
	 * 7" gives 1, 2, 3, 4, 0, 6, 7, 0, 0.
	 */
	public int[] parseLineFace(String line) {
		int[] values = new int[COORDS_PER_VERTEX * 3];
		String[] r = line.split(" ");
		for (int t = 1; t < r.length && t <= 3; t++) {
			String[] r2 = r[t].split("\\/");
			for(int t2 = 0;t2 < r2.length;t2++)
			{
				try {
					if (r2[t2].equals(""))
					{
						values[(t - 1) * 3 + t2] = 0;
					}
					else
					{
						values[(t - 1) * 3 + t2] = Integer.parseInt(r2[t2]);
					}
				} catch (java.lang.NumberFormatException e) {
					errors++;
				} catch (java.lang.ArrayIndexOutOfBoundsException e) {
					errors++;
				}
			}
		}
		return values;
	}

    FloatBuffer vertexBuffer = null;
    FloatBuffer texBuffer = null;
    FloatBuffer normalBuffer = null;
	
    public float[] getVertecies()
    {
    	return vertex_converted;
    }

    public float[] getCoords()
    {
    	return coord_converted;
    }
    
	/** This function draws our object on screen.
	 * @param gl the GL context to draw with
	 */
	public void drawObject(GL10 gl)
	{
		gl.glPushMatrix();
		// The push and pop around the scale keep it out of the caller's current matrix.
		gl.glScalef(scale, scale, scale);
		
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
		
		// The count is 3 per face. The corners are drawn in order, as the draw list counts them,
		// since OpenGL ES 1.x takes no unsigned int indices.
		if (vertexBuffer != null)
		{
	        // Draw the triangles
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, draw_list.length);
		}
		
		if (normalBuffer != null)
		{
			// Client states are switched off again so that later draws do not read these arrays.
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
}
