/*
 * Loads an animated triangle mesh from OBJ-style text and draws one frame of a named animation
 * with GL10 vertex arrays. loadModel reads the stream twice: a counting pass sizes every array and
 * reads frame counts from the "al" line. A second pass fills positions frame by frame and unrolls
 * each face corner into flat per-frame position arrays, plus texture and normal arrays shared by
 * all frames. createBuffers copies these into direct buffers, which drawObject selects by
 * animation name and frame.
 */
package data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ObjectAnimationModel {
	/**
	 * Counts constructed models, loaded or not. The log in loadModel runs before the increment, so
	 * the first model logs 0.
	 */
	public static int models_i = 0;
	float[] vertex, coord, normal;
	short[] material, face_vertex, face_coord, face_normal, draw_list;
	float[][] vertex_converted;
	float[] coord_converted;
	float[] normal_converted;
	FloatBuffer[] vertexBuffer;
	short[] vertex_lookup;
	HashMap<String, Short> animation_lookup = new HashMap<String, Short>();
	HashMap<String, Short> animation_frames = new HashMap<String, Short>();
	public float scale = 1;
	public int texture_i = -1;
	public int errors = 0;
	public boolean loaded = false;
	/**
	 * Sum of the frame counts on the "al" line. It fixes how many per-frame position arrays exist,
	 * so the file must hold no more "a" lines than this.
	 */
	public int animations;
    public int[] display;
	public String file = "";
	
	public ObjectAnimationModel(InputStream asset,float scale,String file) {
		try {
			this.scale = scale;
			this.file = file;
			loadModel(asset);
			// face_vertex is only sized from the face count, so loaded means at least one "f" line
			// was counted. After a read error it stays false.
			if (face_vertex.length > 0) {
				loaded = true;
			}

		} catch (IOException e) {
			System.err.printf("Cannot read model %s\n", file);
		}
		models_i++;
	}

	public void loadModel( InputStream asset) throws IOException {
    	long startTime=System.currentTimeMillis();

		String line;
		BufferedReader reader = new BufferedReader(new InputStreamReader(asset));
		// The mark lets reset() rewind for the second pass. It holds only while the first pass
		// reads at most 4 Mi characters.
		reader.mark(1024 * 1024 * 4);
		int length_v = 0, length_t = 0, length_n = 0, length_f = 0;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("v ")) {
				++length_v;
			} else if (line.startsWith("vt ")) {
				++length_t;
			} else if (line.startsWith("vn ")) {
				++length_n;
			} else if (line.startsWith("f ")) {
				++length_f;
			} else if (line.startsWith("al ")) {
				System.out.println(line);
				for (String s : line.split(" ")) {
					System.out.println(s);
					String[] ss = s.split("=");
					if (ss.length > 1) {
						int times = Integer.parseInt(ss[1]);
						System.out.printf( "Found %s animation with %d frames\n", ss[0], times);
						animation_frames.put(ss[0], (short) times);
						this.animations += times;
					}
				}
				break;
			}
		}
		vertex = new float[length_v * 3];
		coord = new float[length_t * 2];
		normal = new float[length_n * 3];
		face_vertex = new short[length_f * 3];
		face_coord = new short[length_f * 3];
		face_normal = new short[length_f * 3];
		draw_list = new short[length_f * 3];
		vertex_lookup = new short[length_f * 3 * 3];
		// Each frame holds 9 floats per face: x, y and z for each of three corners.
		vertex_converted = new float[animations][length_f * 3 * 3];
		coord_converted = new float[length_f * 3 * 2];
		normal_converted = new float[length_f * 3 * 3];
		vertexBuffer = new FloatBuffer[animations];

		int vertex_i = 0, coord_i = 0, normal_i = 0, face_i = 0, animation_i = -1;
		System.out.printf("Model[%d]: %s; V: %d; T: %d; N: %d; F: %d; FRAMES: %d",models_i,file, length_v, length_t, length_n, length_f, animations);
		reader.reset();
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("a ")) {
				// A new "a" line closes the previous frame. Its now complete positions are
				// expanded through vertex_lookup before vertex_i restarts at 0.
				if (animation_i >= 0) {
					// Copy vertex buffer since model was changed on last animation frame
					for (int i = 0; i < vertex_lookup.length; ++i) {
						this.vertex_converted[animation_i][i] = this.vertex[vertex_lookup[i]];
					}
				}
				++animation_i;
				String[] ss=line.split(" ");
				// "a walk 2" maps the key "walk_2" to the running frame index, the same key that
				// drawObject builds.
				this.animation_lookup.put(String.format("%s_%s", ss[1],ss[2]), (short)animation_i);
				vertex_i = 0;
			} else if (line.startsWith("v ")&&animation_i>=0) {
				float[] extract = parseLine(line);
				for (int i = 0; i < extract.length; ++i) {
					this.vertex[vertex_i + i] = extract[i];
				}
				vertex_i += 3;
			} else if (line.startsWith("vt ")) {
				float[] extract = parseLine(line);
				for (int i = 0; i < extract.length && i < 2; ++i) {
					// Hack: OpenGL starts at 0 at top while blender starts at 0 at bottom
					if (i == 1) {
						extract[i] = 1 - extract[i];
					}
					this.coord[coord_i + i] = extract[i];
				}
				coord_i += 2;
			} else if (line.startsWith("vn ")) {
				float[] extract = parseLine(line);
				for (int i = 0; i < extract.length; ++i) {
					this.normal[normal_i + i] = extract[i];
				}
				normal_i += 3;
			} else if (line.startsWith("f ")) {
				int[] extract = parseLineFace(line);
				// Only three corners are used. Corners are unrolled rather than shared, so
				// draw_list simply counts up.
				for (int i = 0; i < 3; i++) {
					this.draw_list[face_i * 3 + i] = (short) (face_i * 3 + i);

					// Stores float offsets into vertex: vertex index 5 yields 12, 13 and 14,
					// because OBJ indices start at 1.
					this.vertex_lookup[face_i * 3 * 3 + i * 3 + 0] = (short) (3 * (extract[i * 3 + 0] - 1) + 0);
					this.vertex_lookup[face_i * 3 * 3 + i * 3 + 1] = (short) (3 * (extract[i * 3 + 0] - 1) + 1);
					this.vertex_lookup[face_i * 3 * 3 + i * 3 + 2] = (short) (3 * (extract[i * 3 + 0] - 1) + 2);
									
					// A missing texture or normal index parses as 0 and leaves that corner's
					// values at 0.
					if (extract[i*3+1] > 0) {
						this.coord_converted[face_i * 3 * 2 + i * 2 + 0] = this.coord[(extract[i * 3 + 1] - 1) * 2 + 0];
						this.coord_converted[face_i * 3 * 2 + i * 2 + 1] = this.coord[(extract[i * 3 + 1] - 1) * 2 + 1];
					}
					if (extract[i*3+2] > 0) {
						this.normal_converted[face_i * 3 * 3 + i * 3 + 0] = this.normal[(extract[i * 3 + 2] - 1) * 3 + 0];
						this.normal_converted[face_i * 3 * 3 + i * 3 + 1] = this.normal[(extract[i * 3 + 2] - 1) * 3 + 1];
						this.normal_converted[face_i * 3 * 3 + i * 3 + 2] = this.normal[(extract[i * 3 + 2] - 1) * 3 + 2];
					}
				}
				++face_i;
			}
		}
		// The last frame has no following "a" line, so it is expanded here.
		if (animation_i >= 0) {
			for (int i = 0; i < vertex_lookup.length; ++i) {
				this.vertex_converted[animation_i][i] = this.vertex[vertex_lookup[i]];
			}
		}
		createBuffers();
		System.out.printf("Loaded in %.3f\n",(System.currentTimeMillis()-startTime)/1000f);
		reader.close();
	}

	/**
	 * Reads up to three floats after the keyword, so "vn 0 1 0" gives {0, 1, 0}. Unparsable
	 * tokens, including empty ones from repeated spaces, add to errors and stay 0.
	 */
	public float[] parseLine(String line) {
		float[] output = new float[3];
		String[] line_split = line.split(" ");
		for (int i = 1; i < line_split.length && i < output.length + 1; ++i) {
			try {
				output[i - 1] = Float.parseFloat(line_split[i]);
			} catch (NumberFormatException e) {
				errors++;
			}
		}
		return output;
	}

	/**
	 * Returns a vertex, texture and normal index for each of three corners, so "f 1//3 2//4 3//5"
	 * gives {1,0,3, 2,0,4, 3,0,5}. Later corners are ignored, and failures add to errors.
	 */
	public int[] parseLineFace(String line) {
		int[] output = new int[3 * 3];
		String[] line_split = line.split(" ");
		for (int i = 1; i < line_split.length && i < 4; ++i) {
			String[] inner = line_split[i].split("\\/");
			for (int j = 0; j < inner.length; ++j) {
				try {
					if (inner[j].equals("")) {
						output[(i - 1) * 3 + j] = 0;
					} else {
						output[(i - 1) * 3 + j] = Integer.parseInt(inner[j]);
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					errors++;
				}
			}
		}
		return output;
	}

	/**
	 * Builds one native-order direct buffer per frame, plus single texture, normal and draw-list
	 * buffers shared by all frames.
	 */
	public void createBuffers() {
        for (int i = 0; i < animations; i++) {

            ByteBuffer vbb = ByteBuffer.allocateDirect(this.vertex_converted[i].length * 4);
            vbb.order(ByteOrder.nativeOrder());
            this.vertexBuffer[i] = vbb.asFloatBuffer();
            this.vertexBuffer[i].put(this.vertex_converted[i]);
            this.vertexBuffer[i].position(0);
        }

        ByteBuffer tbb = ByteBuffer.allocateDirect(this.coord_converted.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        this.texBuffer = tbb.asFloatBuffer();
        this.texBuffer.put(this.coord_converted);
        this.texBuffer.position(0);

        ByteBuffer nbb = ByteBuffer.allocateDirect(this.normal_converted.length * 4);
        nbb.order(ByteOrder.nativeOrder());
        this.normalBuffer = nbb.asFloatBuffer();
        this.normalBuffer.put(this.normal_converted);
        this.normalBuffer.position(0);

		ByteBuffer dlb = ByteBuffer.allocateDirect(draw_list.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		this.drawListBuffer = dlb.asShortBuffer();
		this.drawListBuffer.put(draw_list);
		this.drawListBuffer.position(0);
	}
	
	FloatBuffer normalBuffer=null;
	FloatBuffer texBuffer=null;
	ShortBuffer drawListBuffer=null;

	public void drawObject(GL10 gl, String animation, int frame) {
        // Unknown animation names draw nothing and leave the matrix stack untouched.
        if (!this.animation_frames.containsKey(animation)) return;
		gl.glPushMatrix();
        gl.glScalef(scale, scale, scale);
        short frames = this.animation_frames.get(animation);
        // "death" holds its last frame instead of looping. With 4 frames, frame 6 becomes 3, while
        // other animations wrap to 6 % 4 = 2.
        if (animation.equals("death")) {
            if (frame > frames - 1) {
                frame = frames - 1;
            }
		} 
        frame = frame % frames;
		final short index = this.animation_lookup.get(String.format( "%s_%d", animation, frame));

		// Each client state is enabled only when its buffer exists, and the same checks disable it
		// after drawing.
		if (vertexBuffer!=null){
		    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer[index]);
		    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		}
        if (texBuffer!=null) {
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }

        // Enable normals
        if (normalBuffer!=null) {
	        gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
	        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        }
        
        // Draw vertices
        if (vertexBuffer!=null) {
	        gl.glDrawElements(GL10.GL_TRIANGLES, draw_list.length,
	                GL10.GL_UNSIGNED_SHORT, drawListBuffer);
        }
        
        // Disable buffers
        if (normalBuffer!=null)
         gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        if (texBuffer!=null)
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (vertexBuffer!=null)
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        
		gl.glPopMatrix();
	}
}
