/*
 * Drives an OpenGL ES racing game through GLSurfaceView.Renderer callbacks. It uses the
 * fixed-function GL10 pipeline and keeps all game data in one shared State. Textures load on the
 * GL thread in onSurfaceCreated, while a LoadAssets thread initialises the rest of State; until
 * that thread clears loading_assets, each frame draws only a loading screen. After that,
 * onDrawFrame advances State at a fixed step with catch-up updates, places the camera for the
 * current State view, renders the level, then draws a 2D overlay through renderUI. interfaceDown
 * and interfacePressed turn pixel touches into fractions of the surface size and change State;
 * they rely on onSurfaceChanged having set w and h.
 */
package com.milevia.sweep;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import common.RenderBox;
import common.RenderFont;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import main.State;
import main.StateConfig;

public class MyGLRenderer implements GLSurfaceView.Renderer {
	enum Views { TITLE, CONFIG, GAME, WON };
	
	
	private GameActivity activity;
	/**
	 * Shared with GameActivity and the LoadAssets thread; touch handlers write it while the GL
	 * thread reads it each frame.
	 */
	public State state = null;
	
	/**
	 * While true, onDrawFrame draws only the loading screen and returns early. LoadAssets sets it
	 * again when it starts and clears it when it finishes.
	 */
	public boolean loading_assets = true;
	
	/**
	 * Surface size in pixels, set by onSurfaceChanged. It is used to turn touch coordinates into
	 * fractions and to compute the overlay's horizontal extent; both stay 0 until the first
	 * surface change.
	 */
	int w = 0, h = 0;
	
	private Views view = Views.TITLE;
	
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16]; 


	
	/**
	 * Builds the shared State and restores saved records from the activity's private preferences
	 * before any GL callback runs.
	 */
	public MyGLRenderer(Context context, GameActivity act) {
        this.context = context;
        activity = act;
        
        state = new State();
        state.activity = act ;
        
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE) ;
       
        String highscores = prefs.getString("highscores", "") ;
        
        // Records are stored as one '|'-separated string in groups of four per track: best time,
        // best lap, an opened flag written as "t", and a short position. For example
        // "1200|900|t|2" fills index 0 with 1200, 900, true and 2.
        String [] ints = highscores.split("\\|") ;
    	// An empty or missing preference splits to a single element, so nothing is restored and
    	// State keeps its defaults.
    	if (ints.length>1){
	        for (int i=0;i < ints.length; i += 4) {
	        	// Each group is parsed on its own, so a bad number or a short final group skips
	        	// only the rest of that group. Fields already assigned in that group keep their
	        	// values.
	        	try {
	        	    state.besttimes[i/4] = Long.parseLong(ints[i]) ;
	        	    state.bestlaps[i/4] = Long.parseLong(ints[i+1]) ;
	        	    state.tracks_opened[i/4] = ints[i+2].equals("t") ;
	        	    state.tracks_positions[i/4] = Short.parseShort(ints[i+3]) ;
	        	} catch (Exception e ) {
	        		// unable to parse, whatever - probably empty string
	        	}
	        }
        }
	}
	
	
	/**
	 * Load durations in milliseconds; the title screen shows them when the FPS display is on.
	 */
	long loaded_textures = 0L ;
	long loaded_assets = 0L ;

	/**
	 * GL texture names from glGenTextures. Slots 0, 1 and 2 hold the palette, title and text
	 * textures in load order, and the rest stay unused.
	 */
	int [] textures = new int [10] ;
	/**
	 * Next free slot in textures, kept in step with state.textures_i.
	 */
	int textures_i = 0 ;
	
	  int shadowMapTexture;
	  final int shadowMapSize = 512;

	  // Initialize variables for light and camera matrices.
	  float[] cameraPosition = new float[] { -1f, 2f, 1.5f, 0f, };
	  float[] lightPosition = new float[] { -0.5f,0.5f, -0.5f, 0f };
	  float[] white = new float[] { 1, 1, 1 };
	  float dimWhite[] = new float[] { 0.2f, 0.2f, 0.2f};
	  float[] black = new float[] { 0, 0, 0 };
	  float[] lightProjectionMatrix = new float[16];
	  float[] lightViewMatrix = new float[16];
	  float[] cameraProjectionMatrix = new float[16];
	  float[] cameraViewMatrix = new float[16];
	  
	  int[] frameBufferID = new int[1];
	  int[] depthBufferID = new int[1];
	  
	  /**
	   * Milliseconds by which earlier frames overran a 16 ms step. onDrawFrame pays this back with
	   * extra State updates.
	   */
	  long missing = 0L ;
	  
    /**
     * Restarts both slot counters at 0 so that each surface creation fills the same slots again in
     * the same order.
     */
    public void loadTextures(GL10 gl) {
    	long t = System.currentTimeMillis() ;
    	textures_i = 0 ;
    	state.textures_i = 0 ;

    	System.out.println("Loading textures") ;
    	// Reserves names for all ten slots in one call. loadTexture then binds whichever slot
    	// textures_i points to.
    	gl.glGenTextures(textures.length, textures, 0) ;
    	// Load order fixes the indices used at draw time: 0 palette for the scene, 1 title and UI
    	// boxes, 2 the text texture.
    	loadTexture(gl,R.raw.racetrack_palette) ;
    	loadTexture(gl,R.raw.title) ;
    	loadTexture(gl,R.raw.bauhaus93) ;
    	loaded_textures = System.currentTimeMillis() - t ;
    	
    }
    
	/**
	 * Runs on the GL thread each time the surface is (re)created. Any GL objects from the old
	 * context must be rebuilt, so it reloads textures, restarts asset loading and resets lighting,
	 * blending and fog.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		gl.glEnable(GL10.GL_BLEND) ;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA) ;
		
		// If a race is running when the surface is recreated, it comes back paused rather than
		// resuming at once.
		if (state != null && state.view == StateConfig.Views.GAME)
			state.pause = true ;
		
        // Textures load here, on the GL thread, because they need the current context. The other
        // assets go to a worker thread so the loading screen can animate meanwhile.
        loadTextures(gl) ;
        Thread th = new Thread(new LoadAssets(context, state));
        th.start();

        float white[] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f } ;
        float shininess[] = new float [] { 50.0f } ;
        
        
        float[] light0Amb = new float[] { 0.2f, 0.2f, 0.2f, 1.0f };
        float[] light0Dif = new float[] { 0.60f, 0.60f, 0.6f, 1.0f };
        float[] light0Spc = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
        float[] light0Pos = new float[] { 2.0f, 4.0f, 2.5f, 0.0f };
		
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light0Amb, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, light0Dif, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, light0Spc, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, white, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, shininess, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Pos, 0);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
		
		gl.glEnable(GL10.GL_NORMALIZE) ;
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
	    // EXP2 fog uses only the density and colour; the start and end values apply to linear fog
	    // alone. The colour components are divided by 256, not 255.
	    gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_EXP2);
	    float fogColor[]=new float[] {225/256f, 191/256f, 146/256f, 1.0f} ;
	    gl.glFogfv(GL10.GL_FOG_COLOR, fogColor,0);
	    gl.glFogf(GL10.GL_FOG_DENSITY, 2.8f);
	    gl.glFogf(GL10.GL_FOG_START, 0.1f);
	    gl.glFogf(GL10.GL_FOG_END, 1.0f); 		  
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_NICEST);
        
		
	}

	/**
	 * Decodes a raw resource into the slot textures_i points to, uploads it, and only then
	 * advances the slot counters. A zero texture name leaves both counters unchanged, so the next
	 * call reuses that slot.
	 */
	public void loadTexture(GL10 gl, int resource) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Turns off density scaling so the bitmap keeps its stored pixel size, which the
		// texture-coordinate constants in draw calls depend on.
		opts.inScaled = false ;
		Bitmap tmp = BitmapFactory.decodeResource(context.getResources(),resource,opts) ;
		int minfilter = GL10.GL_NEAREST ;
		int magfilter = GL10.GL_NEAREST ;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textures_i]) ;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,minfilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,magfilter);
		 
	    // Use a texture create util function to avoid jumping through hoops
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmp, 0);
	    // The pixels are already uploaded to GL, so the Java bitmap can be released right away.
	    tmp.recycle() ;
	    if (textures[textures_i] != 0) {
	    	System.out.println("Successfully loaded texture " + state.textures_i) ;
	    	state.textures[state.textures_i] = textures[textures_i] ;
	    	state.textures_i +=1 ;
	    	textures_i += 1 ;
	    }

	}
	    
	/**
	 * Draws the title image and an animated "Loading assets" caption with additive blending on a
	 * black background, then restores the normal alpha blend.
	 */
	public void drawLoading(GL10 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    	gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
    	
		gl.glDisable(GL10.GL_FOG) ;
		gl.glDisable(GL10.GL_DEPTH_TEST) ;
		
    	gl.glEnable(GL10.GL_ALPHA) ;
    	gl.glEnable(GL10.GL_BLEND) ;
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	    	// ONE,ONE adds texels onto the black clear, so dark parts of the title texture
    	    	// disappear without an alpha channel.
    	    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE) ;
    	gl.glColor4f(1,1,1,1) ;
    	
    	gl.glEnable(GL10.GL_TEXTURE_2D) ;
    	
    	GLU.gluLookAt(gl, 0f,0f,-5f, 0f,0f,0f, 0f,1f,0f) ;
    	
        gl.glLoadIdentity();
    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[1]);
        
        gl.glPushMatrix() ;
        
    	gl.glTranslatef(0f, 0.5f, -5f) ;
    	// The four numbers pick the title image's rectangle out of texture 1 in texture
    	// coordinates.
    	draw(gl,0f, 0f,0.44726562f,0.24707031f,1f) ;
    	gl.glPopMatrix() ;
    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[2]);
    	drawText(gl,0f, -0.5f,0.3f, "Loading assets",true,true) ;
    	state.animation += 1.0f ;
    	// Gives a value in [0,3) that cycles every 90 frames. The loop draws one star per started
    	// unit: animation 45 gives 1.5 and two stars, and animation 95 gives about 0.17 and one
    	// star.
    	float points = state.animation/30f % 3 ;
    	
    	String content = "" ;
		for (int i=0;i < points;i++) {
			content += "*" ;
		}
    	drawText(gl,0f, -1.2f, 0.5f,content,true,true) ;
       	
	
	    // Restores the alpha blend set in onSurfaceCreated, so later frames are not drawn
	    // additively.
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA) ;
	      
	    gl.glFlush() ;

	}
	
	/**
	 * Each frame runs at least one State update, plus catch-up updates for time lost to slow
	 * frames. It then draws either the loading screen or the 3D scene followed by the UI overlay.
	 */
	public void onDrawFrame(GL10 gl) {
		long current = System.currentTimeMillis() ;
		// Time beyond a 16 ms frame budget since the previous frame. A 40 ms gap gives 24.
		long missing_ms = (current - tmptime) - 16;
		
		
		// Overruns are ignored during the first two seconds and when they reach 100 ms or more, so
		// startup stalls and long pauses do not trigger a burst of catch-up updates.
		if (missing_ms > 0 && (System.currentTimeMillis() - start) > 2000 && missing_ms < 100) {
			this.missing += missing_ms ;
		}

		// The next frame's gap is measured from here, so the time spent on this frame's updates
		// and drawing counts toward the next overrun.
		tmptime = System.currentTimeMillis() ;
		state.update(0) ;state.animation += 1 ;
		if (missing > 16) {
			// Each pass pays back 16 ms, with at most five passes per frame. An accumulated 24 ms
			// gives one extra update and leaves 8 ms owed.
			for (int i = 0; missing >= 16 && i <5; i+=1) {
				state.update(0f) ;
				state.animation += 1 ;
				missing -= 16 ;
			}
		}
		gl.glLoadIdentity();	
		// Sky-blue clear for the scene; 256/256 is exactly 1.0.
		gl.glClearColor(168/256f, 223/256f, 256/256f, 1.0f);
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    	gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
    	gl.glEnable(GL10.GL_NORMALIZE) ;
    	
		// The clear and the State updates above still run while loading, so animation keeps
		// counting for the loading screen.
		if (loading_assets) {
			drawLoading(gl);
			return ;
		}
		
    	GLU.gluLookAt(gl, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 1f, 0f) ;
    	float[] lightPosition = new float[] { 0.5f, 0.25f,0.5f, 0f };
		
		// Each State view gets its own fixed camera offset and tilt. Garage also moves the light
		// above the scene.
		if (state.view == StateConfig.Views.FINISH) {
			gl.glTranslatef(0f, 0f, 0.1f) ;
			gl.glRotatef(-15f, 1f, 0f, 0f) ;
			gl.glRotatef(55f, 0f, 1f, 0f) ;
			gl.glTranslatef(0.03f, 0.f, 0.01f) ;
		} else if (state.view == StateConfig.Views.TRACKS) {
			gl.glTranslatef(0f, 0f, 0.25f) ;
			gl.glRotatef(-25f, 1f, 0f, 0f) ;
			gl.glRotatef(-45f, 0f, 1f, 0f) ;
		} else if (state.view == StateConfig.Views.GARAGE) {
			lightPosition = new float [] {0f, 0.5f, 0f, 0f} ;
			gl.glTranslatef(0f, 0f, 0.035f) ;
			gl.glRotatef(-10f, 1f, 0f, 0f) ;
			gl.glRotatef(-55f, 0f, 1f, 0f) ;
			
		} else if (state.view == StateConfig.Views.TITLE) {
			gl.glTranslatef(0f, 0f, 0.15f) ;
			gl.glRotatef(-45f, 1f, 0f, 0f) ;
			gl.glRotatef(-45f, 0f, 1f, 0f) ;
			gl.glRotatef(state.animation / 4.0f, 0f, 1f, 0f) ;
		} else {
			gl.glTranslatef(0f, 0f, 0.2f) ;
			gl.glRotatef(-50f, 1f, 0f, 0f) ;
			// While a race is paused or the player has finished, the scene slowly turns at one
			// degree every four frames, as on the title screen.
			if (state.view == StateConfig.Views.GAME && (state.pause || state.player.finished)) {
				gl.glRotatef(state.animation / 4.0f, 0f, 1f, 0f) ;
			} else {
				gl.glRotatef(-25f, 0f, 1f, 0f) ;
			}
		}
		
		// A fade of 0.3 scales the scene to 0.7, so it grows back to full size as the fade runs
		// down to 0.
		if (state.fade > 0.0f) {
			gl.glScalef(1-state.fade,1-state.fade,1-state.fade) ;
		}
		 	
      	gl.glEnable(GL10.GL_NORMALIZE);
        float[] light0Amb = new float[] { 0.2f, 0.2f, 0.2f, 1.0f };
        float[] light0Dif = new float[] { 0.8f, 0.7f, 0.6f, 1.0f };
        float[] light0Spc = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	    // The light position is set after the camera transform, so it is fixed relative to the
	    // scene for this frame.
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light0Amb, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, light0Dif, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, light0Spc, 0);

		gl.glEnable(GL10.GL_DEPTH_TEST) ;
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f) ;
		
		gl.glEnable(GL10.GL_TEXTURE_2D) ;
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glDisable(GL10.GL_LIGHT1);
        
        float[] white = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, white, 0);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		gl.glEnable(GL10.GL_LIGHTING);
       
        gl.glEnable(GL10.GL_FOG);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	// The level is drawn with the palette texture in slot 0 bound.
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
    	if (state.level != null) {
    		state.level.renderScene(gl, false) ;
    	}

    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0) ;
    	// The overlay is drawn without depth test, fog or lighting, so it always sits on top at
    	// full, unshaded colour.
    	gl.glDisable(GL10.GL_DEPTH_TEST) ;
    	gl.glEnable(GL10.GL_TEXTURE_2D) ;
    	
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
    	gl.glDisable(GL10.GL_FOG) ;
        gl.glDisable(GL10.GL_LIGHTING);
	
		gl.glMatrixMode(GL10.GL_MODELVIEW) ;
		gl.glLoadIdentity();
		// Resets the modelview to a camera looking from z = -5 so the overlay is independent of
		// the scene camera.
		GLU.gluLookAt(gl, 0f,0f,-5f, 0f,0f,0f, 0f,1f,0f) ;
        renderUI(gl) ;
	    gl.glEnable(GL10.GL_DEPTH_TEST) ;
	    
				gl.glEnable(GL10.GL_TEXTURE_2D) ;

	}
	
    /**
     * Draws text in overlay space whatever the current modelview is. Push, identity and pop leave
     * the caller's matrix unchanged.
     */
    public void drawText(GL10 gl, float x, float y, float scale, String text, boolean centered, boolean large) {
    	gl.glPushMatrix();
    	gl.glLoadIdentity();

    	gl.glTranslatef(0f, 0f, -5f) ;
    	
    	// x is stretched by 1.05 and y and scale are shrunk by 1.3 and 1.4 before they reach
    	// RenderFont, so callers pass positions in the UI's own layout units.
    	RenderFont.drawText(gl, x * 1.05f, y / 1.3f, scale / 1.4f, text, centered);
    	gl.glPopMatrix();
    }

    /**
     * Draws the texture rectangle (x1,y1)-(x2,y2) through RenderBox.drawmemory, inside its own
     * matrix push.
     */
    public void draw(GL10 gl, float x1, float y1, float x2, float y2, float scale) {
    	gl.glPushMatrix();
    	// The y scale is the rectangle's height over its width, so the quad keeps the sub-image's
    	// proportions. For the title, 0.247/0.447 gives about 0.55; x1 must differ from x2.
    	gl.glScalef(scale, (y2-y1)/(x2-x1)*scale, scale) ;
    	RenderBox.drawmemory(gl, x1,y1,x2,y2, false) ;
    	gl.glPopMatrix();
    	
    	
    }
    /**
     * Only the exact values 1, 2 and 3 get "st", "nd" and "rd"; every other value gets "th".
     */
    public String displayPosition(int v) {
    	if (v == 1) {
    		return v + "st";
    	} else if (v == 2) {
    		return v + "nd" ;
    	} else if (v == 3) {
    		return v + "rd";
    	} else {
    		return v + "th";
    	}
    }
    /**
     * Formats milliseconds as mm:ss:mmm with zero padding. For example 83045 gives 45 ms and 83 s,
     * which becomes 1 min 23 s and "01:23:045".
     */
    public String displayMinutes(long v) {
    	// Anything over 1000 seconds shows as all zeros.
    	if (v > 1000000) {
    		return "00:00:000" ;
    	}
        long milliseconds = 0 ;
        long seconds = 0 ;
        long minutes = 0 ;
        milliseconds = v % 1000 ;
        seconds = v / 1000 ;
        minutes = seconds / 60 ;
        seconds = seconds % 60 ;
       
        // Object lets each field hold either the raw long or a padded String; both are joined by
        // concatenation at the end.
        Object ret_s = "", ret_ms = "", ret_m = "" ;
        if (seconds > 9) {
        	ret_s = seconds ;
        } else {
        	ret_s = "0" + seconds ;
        }
        if (minutes > 9) {
        	ret_m = minutes  ;
        } else {
        	ret_m = "0" + minutes ;
        }
        if (milliseconds > 99) 
        	ret_ms = milliseconds ;
        else if (milliseconds > 9) {
        	ret_ms = "0" + milliseconds ;
        } else {
        	ret_ms = "00" + milliseconds ;
        }
		return "" + ret_m + ":" + ret_s + ":" + ret_ms ;
    }
    
    /**
     * Draws the 2D overlay for the current State view: HUD, menus, buttons, results and records,
     * the fade veil and the FPS readout. It expects the overlay camera set in onDrawFrame and
     * switches between texture 1 for boxes and texture 2 for text.
     */
    public void renderUI(GL10 gl) {
    	gl.glColor4f(1f,1f,1f,1f) ;
    	
		// Horizontal extent of the overlay used to pin items to the screen edges. A 1920x1080
		// surface gives about 2.31, and the fade adds to it so edge items slide outward while
		// fading.
		float aspect = ((float)w / h) * 1.3f + state.fade ;
		
    	if (state.view == StateConfig.Views.GAME) {
    		// The shown lap is capped at the race's lap count once the player has completed the
    		// last lap.
    		int lap = state.player.lap+1 ;
    		if (lap > state.laps)
    			lap = state.laps ;
    		float xpos = 0.5f ;
    		drawText(gl, aspect - 0.5f, 1.1f, 0.3f, "lap "+ lap + "/"+state.laps, true,true) ;
    		// Gold, grey and orange mark places 1 to 3. Other places keep the current white, which
    		// is reset after the text.
    		if (state.player.position > 0) {
    			if (state.player.position == 1) {
    				gl.glColor4f(1.0f,1.0f,0f,1.0f) ;
    			} else if (state.player.position == 2) {
    				gl.glColor4f(0.5f,0.5f,0.5f,1.0f) ;
    			} else if (state.player.position == 3) {
    				gl.glColor4f(1.0f,0.5f,0f,1.0f) ;
    			}
    			drawText(gl, aspect - xpos, 1.5f, 0.4f, displayPosition(state.player.position), true,true) ;
    			gl.glColor4f(1f,1f,1f,1f) ;
    		}
        	if (state.player.finishtime == 0) {
        		// Times are divided by 60 and multiplied by 1000 before formatting, so State keeps
        		// them in sixtieths of a second. For example 4983 gives 83050 ms, shown as
        		// "01:23:050".
        		drawText(gl, -0.3f, 1.6f, 0.2f, "time " + displayMinutes((Math.round((state.player.fulltime/60f)*1000f))),false,true) ;
        	} else {
        		gl.glColor4f(0f,1f,0f,1f) ;
        		drawText(gl, -0.3f, 1.6f, 0.2f, "time " + displayMinutes((Math.round((state.player.finishtime/60f)*1000f))),false,true) ;
        	}
        	if (state.player.lap < state.laps && state.player.lap > 0) {
        		drawText(gl, -0.3f, 1.4f, 0.2f, " lap " + displayMinutes((Math.round((state.player.laptime/60f)*1000f))),false,true) ;
        	}
        	if (state.player.besttime != 0L) {
        		gl.glColor4f(1f,1f,0f,1f) ;
        		drawText(gl, -0.3f, 1.2f, 0.2f, "best " + displayMinutes((Math.round((state.player.besttime/60f)*1000f))),false,true) ;
        		gl.glColor4f(1f,1f,1f,1f) ;
        	}

        	if (state.player.showsplittime > 0) {
        		gl.glColor4f(1.0f,0.0f,0f,1f) ;
        		drawText(gl, -0.3f, 1.0f, 0.2f, "split: +" + displayMinutes((Math.round((state.player.splittimediff/60f)*1000f))),false,true) ;
        	}    		
    	}
    	
    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[1]);

	    if (state.view == StateConfig.Views.TITLE) {
	    	gl.glPushMatrix(); {
            	gl.glLoadIdentity();    	
            	gl.glTranslatef(0,1.0f,-6.5f) ;
            	gl.glScalef(1-state.fade,1-state.fade,1-state.fade) ;
            	
            	draw(gl, 0f, 0f,0.44726562f,0.24707031f,1f) ;
            }
            gl.glPopMatrix();
	    }
	    	    	
    	// The start banner stays on screen until the countdown drops to -59.
    	if (state.view == StateConfig.Views.GAME && state.countdown > -60+1) {
    		gl.glPushMatrix();
    		gl.glLoadIdentity();
    		// Alpha fades with the countdown: 180 gives 1.0, 0 gives 0.25 and -59 gives about
    		// 0.004.
    		float a = ((state.countdown+60) / 240.0f) ;
    		gl.glColor4f(1f,1f,0f, a) ;
    		gl.glTranslatef(0f, 0.5f, -5f) ;
    		draw(gl, 0.78125f,0f,0.500f + 0.500f,0.22753906f,0.3f) ;
    		gl.glColor4f(1f,1f,1f,a) ;
    		gl.glTranslatef(0f,-0.5f,0f) ;
    		
    		// move to position
    		gl.glTranslatef(-aspect + 1,-0.5f,0f) ;
    		draw(gl,0f,0.7480469f, 0.29296875f,1f, 0.7f) ;
    		// Moving by 2*aspect-2 from -aspect+1 lands at aspect-1, so the second sprite mirrors
    		// the first across the centre.
    		gl.glTranslatef(aspect + aspect-2,0f,0f) ;
    		draw(gl,0.29296875f,0.7480469f, 0.29296875f + 0.29296875f,1f, 0.7f) ;

    		gl.glPopMatrix();
    	}	
    	// Base transform for the rest of the menu layout; it is popped once all view-specific
    	// drawing is done.
    	gl.glPushMatrix();
    	gl.glLoadIdentity();	
    	gl.glTranslatef(0f,1.5f,-6.5f) ;
    	
    	if (state.view == StateConfig.Views.TITLE) {
    	       	
        	gl.glPushMatrix();
    			gl.glTranslatef(0f,-1.5f,0f) ;
    			gl.glColor4f(0.8f,0.9f,0.8f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
    			gl.glTranslatef(0f,-0.6f,0f) ;
	        	gl.glColor4f(0.8f,0.8f,0.9f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
	        	// The third button is shifted right and then shifted back by the same amount, so
	        	// the next row stays centred.
	        	gl.glTranslatef(aspect - 0.15f,0f,0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
	        	gl.glTranslatef(-aspect + 0.15f,0f,0f) ;
	        	gl.glTranslatef(0f,-0.6f,0f) ;
	        	gl.glColor4f(0.5f,0.5f,0.5f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
	        
	     
        	gl.glPopMatrix() ;
        
        }
    	gl.glColor4f(1f,1f,1f,1f) ;
    	if (state.view == StateConfig.Views.GAME) {
    		// Pause panel with three coloured bars behind the continue, restart and exit labels
    		// drawn further down.
    		if (state.pause) {
        		gl.glPushMatrix() ;
            	gl.glTranslatef(0,-1.5f,0f) ;
        		gl.glColor4f(0.3f,0.3f,0.3f,0.95f) ;
        		draw(gl,0.47f,0.485f,0.675f, 0.62f, 2.0f) ;
	    		gl.glColor4f(1f,1f,1f,0.95f) ;
        		gl.glTranslatef(0f,0.9f,0f) ;
	        	gl.glTranslatef(0f,-0.55f,0f) ;
        		gl.glColor4f(0.8f,0.9f,0.8f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.0f) ;
	        	gl.glTranslatef(0f,-0.55f,0f) ;
        		gl.glColor4f(0.9f,0.9f,0.8f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.0f) ;
	        	gl.glTranslatef(0f,-0.55f,0f) ;
	        	gl.glColor4f(0.9f,0.8f,0.8f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.0f) ;
	        	
        		gl.glPopMatrix() ;
        	}
    		
    		gl.glPushMatrix();
    		// The pause button is half transparent while racing and fully opaque while paused.
    		float alpha = (state.pause ? 0.5f : 0f) ;
    		gl.glColor4f(0.5f,0.5f,0.5f,0.5f + alpha) ;
    		gl.glTranslatef(1.3f * -aspect + 0.5f, 0f, 0f) ;
	    	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[2]);
    		gl.glColor4f(0.2f,0.2f,0.2f,0.5f + alpha) ;
	    	drawText(gl, -aspect + 0.3f, 1.55f, 0.25f, "pause", false,true) ;
	    	if (state.pause) {
	    		gl.glColor4f(1f,1f,1f,1f) ;
	    		drawText(gl, 0f, 0.95f, 0.4f, "Game paused",true,true) ;
	    		
	    		gl.glColor4f(0.4f,0.4f,0.4f,1f) ;
	    		drawText(gl, 0f, 0.35f, 0.25f, "continue",true,true) ;
	    		drawText(gl, 0f, -0.2f, 0.25f, "restart",true,true) ;
	    		drawText(gl, 0f, -0.75f, 0.25f, "exit",true,true) ;
	       	}
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[1]);

	    	gl.glPopMatrix();
    	}
    	
    	
    	// The right "next" box is drawn at 1.3*aspect-0.5. Moving by -2.6*aspect+1 mirrors it to
    	// the left for "back", which the results screen leaves out.
    	if (state.view == StateConfig.Views.GARAGE || state.view == StateConfig.Views.TRACKS || state.view == StateConfig.Views.FINISH) {
        	gl.glTranslatef(1.3f*aspect - 0.5f, 0f, 0f) ;
        	gl.glColor4f(0.8f,0.9f,0.8f,1.0f) ;
        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
        	if (state.view != StateConfig.Views.FINISH) {
	        	gl.glTranslatef(-1.3f*aspect * 2f + 1f, 0f, 0f) ;
	        	gl.glColor4f(0.9f,0.8f,0.8f,1.0f) ;
	        	draw(gl, 0.3291f,0.46679f,0.98632f,0.623046f, 1.1f) ;
        	}
        }
    	
    	
    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[2]);
    	gl.glColor4f(1f,1f,1f,1f) ;

    	if (state.view == StateConfig.Views.TRACKS) {
        	drawText(gl,0f, 1.5f + state.fade, 0.4f, "select track", true,true) ;
        	// usertrack counts from 1 when indexing track names, but it indexes tracks_opened
        	// directly.
        	if (state.usertrack > 0 && state.usertrack <= state.tracknames.length) {
        		drawText(gl,0f, -1.2f - state.fade, 0.3f, state.tracknames[state.usertrack-1], true,true) ;
        	
	    		if (!state.tracks_opened[state.usertrack]) {
	    			gl.glColor4f(1f,0f,0f,1f) ;
	    			drawText(gl,0f + 2 * state.fade, 0f, 0.6f, "Track locked", true,true) ;
	    			gl.glColor4f(1f,1f,1f,0.8f) ;
	    			drawText(gl,0f - 2 * state.fade, -0.7f, 0.2f, "Get 3rd or better from previous track to unlock", true,true) ;
	    			gl.glColor4f(1f,1f,1f,1.0f) ;
	        	}
    		}
    		
        }
    	
    	if (state.view == StateConfig.Views.GARAGE) {
        	drawText(gl,0f, 1.5f + state.fade, 0.4f, "select car", true,true) ;
        	if (state.usercar >= 0 && state.usercar <= state.carnames.length) {
	        	drawText(gl,0f, -1.5f - state.fade, 0.3f, state.carnames[state.usercar], true,true) ;
        	}
        }
    	
		gl.glColor4f(0.2f,0.2f,0.2f,1.0f) ;
    	if (state.view == StateConfig.Views.GARAGE || state.view == StateConfig.Views.TRACKS || state.view == StateConfig.Views.FINISH) {
        	drawText(gl,aspect - 0.5f, 1.5f, 0.25f, "next >", true,true) ;

        	if (state.view != StateConfig.Views.FINISH) {
        		drawText(gl,-aspect + 0.5f, 1.5f, 0.25f, "< back", true,true) ;
        	}
    	}
		
    	gl.glColor4f(1f,1f,1f,1f) ;

    	if (state.view == StateConfig.Views.TITLE) {
			gl.glColor4f(0.2f,0.2f,0.2f,1.0f) ;

    		drawText(gl,0f, 0.0f, 0.3f, "Start", true,true) ;
    		drawText(gl,0f, -0.6f, 0.2f, state.allowparticles ? "Particles: ON" : "Particles: OFF", true,true) ;
    		drawText(gl,-0.70f + aspect, -0.6f, 0.2f, state.showfps ? "Show FPS: ON" : "Show FPS: OFF", true,true) ;
    		drawText(gl,0f, -1.2f, 0.2f, state.hard ? "Mode: HARD" : "Mode: EASY", true,true) ;
    	}
		if (state.view == StateConfig.Views.FINISH) {
			 if (state.player.position == 1) {
		    	drawText(gl,0f, 0.8f, 0.4f, "Congratulations, you won!", true,true) ;
			} else {
		    	drawText(gl,0f, 0.8f, 0.6f, "Computer won", true,true) ;	    		
			}
			
    		// finish_order holds racer ids in finishing order. The podium is drawn only once at
    		// least three racers have finished.
    		if (state.finish_order.size() >= 3) {
    			int p1 = state.finish_order.get(0) ;
    			int p2 = state.finish_order.get(1) ;
    			int p3 = state.finish_order.get(2) ;
    			
    			long timep1 = 0, timep2 = 0, timep3 = 0 ;
    			long bestlapp1 = 0 , bestlapp2 = 0, bestlapp3 = 0 ;
    			
    			// Id 9 stands for the player; any other id indexes opponents.
    			if (p1 == 9) {
    				timep1 = state.player.finishtime ;
    				bestlapp1 = state.player.besttime ;
    			} else {
    				timep1 = state.opponents[p1].finishtime ;
    				bestlapp1 = state.opponents[p1].besttime ;
    			}
    			if (p2 == 9) {
    				timep2 = state.player.finishtime ;
    				bestlapp2 = state.player.besttime ;
    			} else {
    				timep2 = state.opponents[p2].finishtime ;
    				bestlapp2 = state.opponents[p2].besttime ;
    			}
    			
    			if (p3 == 9) {
    				timep3 = state.player.finishtime ;
    				bestlapp3 = state.player.besttime ;
    			} else {
    				timep3 = state.opponents[p3].finishtime ;
    				bestlapp3 = state.opponents[p3].besttime ;
    			}
	    		drawText(gl,-2f, 0.35f, 0.2f, "final time", true,true) ;
				drawText(gl,-2f, 0.05f, 0.2f, "best lap", true,true) ;
				// second place on the left, winner in the middle, third on the right
				gl.glColor4f(0.75f,0.75f,0.75f,1.0f) ;
				drawText(gl,-1.25f, 0.35f, 0.2f, displayMinutes(Math.round((timep2/60f)*1000f)),true,true) ;
				drawText(gl,-1.25f, 0.05f, 0.2f, displayMinutes(Math.round((bestlapp2/60f)*1000f)),true,true) ;

				gl.glColor4f(1.0f,1.0f,0.5f,1.0f) ;
				drawText(gl,0.00f, 0.35f, 0.2f, displayMinutes(Math.round((timep1/60f)*1000f)),true,true) ;	
				drawText(gl,0.00f, 0.05f, 0.2f, displayMinutes(Math.round((bestlapp1/60f)*1000f)),true,true) ;	
				

		    	gl.glColor4f(1.0f,0.75f,0.5f,1.0f) ;
				drawText(gl,1.25f, 0.35f, 0.2f, displayMinutes(Math.round((timep3/60f)*1000f)),true,true) ;	
				drawText(gl,1.25f, 0.05f, 0.2f, displayMinutes(Math.round((bestlapp3/60f)*1000f)),true,true) ;	

				
				
    		}
    	
    		// One message covers a new best time, a new best lap, or both.
    		if (state.newbestlap || state.newbesttime) {
    	    	if (state.newbesttime && !state.newbestlap) {
    	    		drawText(gl,0f, -0.9f, 0.2f, "You made a new best time", true,true) ;
    	    	} else if (state.newbestlap && !state.newbesttime) {
    	    		drawText(gl,0f, -0.9f, 0.2f, "You made a new best lap", true,true) ;
    	    	} else {
    	    		drawText(gl,0f, -0.9f, 0.2f, "You made a new best time and a lap", true,true) ;	    	    		
    	    	}
    	    	
    		} 
    		
	    	gl.glColor4f(1f,1f,1f,1f) ;
    		drawText(gl,0f, -1.2f, 0.3f, "You finished in " + displayPosition(state.player.position) + " position", true,true) ;
	
	    	gl.glColor4f(0f,1f,0f,1f) ;
    		drawText(gl,-aspect + 1.2f, -1.5f, 0.2f, "Final time: "+ displayMinutes(Math.round(state.player.finishtime/60f*1000f)), true,true) ;
	    	gl.glColor4f(1f,1f,0f,1f) ;
	    	drawText(gl,aspect - 1.2f, -1.5f, 0.2f, "Best lap time: " + displayMinutes(Math.round(state.player.besttime/60f*1000f)), true,true) ;

    	}
    	

		if (state.view == StateConfig.Views.TRACKS) {
	    	gl.glColor4f(1f,1f,0f,1f) ;
	    	// Records for the selected track, stored in the same sixtieths of a second as race
	    	// times.
	    	drawText(gl,-aspect + 1.2f, -1.5f, 0.2f, "Best time: "+ displayMinutes(Math.round(state.besttimes[state.usertrack]/60f*1000f)), true,true) ;
	    	gl.glColor4f(0f,1f,0f,1f) ;
	    	drawText(gl,aspect - 1.2f, -1.5f, 0.2f, "Best lap time: " + displayMinutes(Math.round(state.bestlaps[state.usertrack]/60f*1000f)), true,true) ;
    	}
		
		
		// Countdown digits change at thresholds of 120, 60, 0 and -60, and each shrinks within its
		// 60-tick span.
		if (state.view == StateConfig.Views.GAME && !state.pause) {
			// The remainder keeps its sign, so abs keeps the scale in [0,2). A countdown of 150
			// gives 1.0 and 121 gives about 0.03.
			float a =  Math.abs((state.countdown % 60)/30f) ;
			
			if (state.countdown > 120) {
				gl.glColor4f(1.0f,0f,0f,1f) ;
				drawText(gl,0f, 0.5f, a ,"3",true,true) ;
			} else if (state.countdown > 60) {
				gl.glColor4f(1.0f,0.5f,0f,1f) ;
				drawText(gl,0f, 0.5f, a,"2",true,true) ;
			} else if (state.countdown > 0) {
				gl.glColor4f(1.0f,1f,0f,1f) ;
				drawText(gl,0f, 0.5f, a,"1",true,true) ;
			} else if (state.countdown > -60) {
				gl.glColor4f(0f,1f,0f,1f) ;
				// GO uses 2-a: at -1 the scale is about 1.97, and at -30 it is 1.0.
				drawText(gl,0f, 0.5f, 2-a,"GO",true,true) ;
			}
			if (state.player.finallap > 0) {
		    	gl.glColor4f(0.7f,0.7f,0.7f,1f) ;
				drawText(gl,0f, 0.5f, 0.5f,"Final lap",true,true) ;
			}
	    	if (state.player.finished) {
		    	gl.glColor4f(1f,1f,1f,1f) ;
		    	drawText(gl,0f, 0.5f, 1f,"FINISH",true,true) ;
		    	drawText(gl,0f, -0.5f, 0.2f, "Waiting for racers to finish",true,true) ;
	    	}
		}

		
    	gl.glPopMatrix();  
    	
    	
        // Draws a black veil with the fade as alpha over everything, then restores texturing and
        // the standard blend.
        if (state.fade > 0.0f) {
        	gl.glPushMatrix();
        	gl.glLoadIdentity();
        	gl.glDisable(GL10.GL_TEXTURE_2D) ;
        	gl.glEnable(GL10.GL_ALPHA) ;
        	gl.glEnable(GL10.GL_ALPHA_TEST) ;
        	gl.glEnable(GL10.GL_COLOR_MATERIAL) ;
        	gl.glTranslatef(0f, 0f, -1.0f) ;
        	
        	gl.glColor4f(0f,0f,0f,state.fade) ;
        	gl.glRotatef(-90f, 0f, 1f, 0f) ;
        	state.drawObject(gl,"plane",false) ;
        	draw(gl, 0f,0f,1f,1f, 1f);
        	gl.glPopMatrix() ;
        	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA) ;
        	gl.glEnable(GL10.GL_TEXTURE_2D) ;
        	gl.glEnable(GL10.GL_BLEND) ;
        }
        
    	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[2]);
    	gl.glColor4f(1f,1f,1f,1f) ;
    	  // Frames are counted and averaged over windows of at least one second. For example 55
    	  // frames in 1100 ms gives 50.0.
    	  frames += 1;

          long currentTime = System.currentTimeMillis();

          // prev_time starts at 0, so the first frame closes a window spanning the whole clock and
          // the reading is near zero until the next full second.
          if (currentTime - prev_time >= 1000) {
              long elapsedTime = currentTime - prev_time;
              fps = (float)(frames / (elapsedTime / 1000.0));
              prev_time = currentTime;
              frames = 0;
          }
          // Below 50 FPS the title screen suggests turning particles off, and only while they are
          // on.
          if (fps < 50.0f && state.allowparticles && state.view == StateConfig.Views.TITLE) {
        	  gl.glColor4f(1.0f,1.0f,0f,1f) ;
        	  float t = -aspect + 0.2f ;
        	  drawText(gl,t, -0.48f, 0.15f, "For optimal experience",false,true) ;
        	  drawText(gl,t, -0.62f, 0.15f, "turn down particles",false,true) ;
          }
          gl.glColor4f(1f,1f,1f,1f) ;
          if (state.showfps) {
        	  float t2 = -aspect + 0.5f ;
	          drawText(gl,t2, 1.1f, 0.1f, "FPS " + String.format("%.2f", fps),false,true) ;
	          // Shows the last tapped position as fractions of the surface size, as stored by
	          // interfacePressed.
	          drawText(gl,t2, 1.0f, 0.1f, String.format("X %.2f Y %.2f", mousex, mousey),false,true) ;
	          
    		  if (state.view == StateConfig.Views.TITLE) {
		          drawText(gl,t2, 0.9f, 0.1f, "Textures loaded in " + loaded_textures + "ms",false,true) ;
		    	  drawText(gl,t2, 0.8f, 0.1f, "Assets loaded in " + loaded_assets + "ms",false,true) ;
	          }
          }
	      
	  	
    }
    
    private Context context ;
	 /**
	  * tmptime is the end of the previous frame's timing step; start marks renderer creation for
	  * the two-second warm-up in onDrawFrame.
	  */
	 long tmptime = System.currentTimeMillis() ;
	 long start = System.currentTimeMillis() ;
    boolean first = true ;

	 float fps ;
	 ByteBuffer pixels ;
	 
    /**
     * Stores the surface size for touch and layout math and rebuilds the projection. Depth test,
     * back-face culling and normalisation are enabled here.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	
         gl.glViewport(0, 0, width, height);
         this.w = width ;
         this.h = height ;
         
         gl.glMatrixMode(GL10.GL_PROJECTION);
         gl.glLoadIdentity();
         
        float ratio =  (float)this.w / this.h ;
         // A 30 degree field of view with a 0.01 to 7 depth range; everything the scene or overlay
         // draws must lie in that range.
         GLU.gluPerspective(gl, 30.0f, ratio, 0.01f, 7);
         gl.glClearDepthf(1.0f);
         gl.glDepthFunc(GL10.GL_LEQUAL);
         gl.glEnable(GL10.GL_DEPTH_TEST);

         
         
         gl.glEnable(GL10.GL_CULL_FACE);
         gl.glEnable(GL10.GL_NORMALIZE);
         
         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glLoadIdentity();

    }
 
 int frames = 0 ;
 long prev_time ;
 
 float mousex = 0, mousey = 0 ;
 
 /**
  * Starts steering from a touch: below the top fifth, the left half steers left and the right half
  * steers right. Both State and the player get the flags.
  */
 public void interfaceDown(float x, float y)  {
	 // position relative to the view size (0 -> 1.0f)
	float relx = x / this.w;
	float rely = y / this.h ;
        
    System.out.printf("Interface relative down: %.2f %.2f\n",relx,rely);
	
    state.keypressed = true ;
	
	 if (rely > 0.2) {
		// relx is exactly 0.5 only on the midline, where a touch sets neither direction.
		if (Math.abs(relx) < 0.5) {
			 state.turnleft = true ;
			 state.turnright = false ;
			 
			 state.player.turnright = false ;
			 state.player.turnleft = true ;
		} else if (Math.abs(relx) > 0.5) {
			 state.turnleft = false ;
			 state.turnright = true ;
			 
			 state.player.turnleft = false ;
			 state.player.turnright = true ;

		}
	}
}


 /**
  * Handles a completed tap. Hit regions are fractions of the surface size and depend on the
  * current view. The checks run in sequence and read State again each time, so a view changed by
  * an early check is seen by later ones.
  */
 public void interfacePressed(float x, float y)  {
	 // position relative to the view size (0 -> 1.0f)
	float relx = x / this.w;
	float rely = y / this.h ;
	 	
	// Kept only for the FPS debug readout.
	mousex = relx ;
	mousey = rely ;
        
    // Title columns 0.3 to 0.6 hold Start, the particle toggle and the difficulty toggle in rows
    // of 0.2 height. The right column from 0.6 toggles FPS display.
    if (state.view == StateConfig.Views.TITLE) {
    	// move state
    	if (relx > 0.3 && relx < 0.6) {
    		if (rely > 0.4 && rely < 0.6) {
    			state.view = StateConfig.Views.GARAGE ;
    			state.fade = 1.0f ;
    		}
    		if (rely > 0.6 && rely < 0.8) {
    			state.allowparticles = !state.allowparticles ;
    		}
    		if (rely > 0.8 && rely < 1.0f) {
    			state.hard = !state.hard ;
    		}
    		
    		
    	}
    	if (relx > 0.6) {
    		if (rely > 0.6 && rely < 0.8) {
    			state.showfps = !state.showfps ;
    		}
    	}
    	
    }
    // Pause menu rows: continue resumes with a 60-tick countdown, restart reinitialises the level
    // with a fade, and exit goes to track selection.
    if (state.view == StateConfig.Views.GAME && state.pause) {
    	if (relx > 0.3 && relx < 0.6) {
    		if (rely > 0.35 && rely < 0.5) {
    			state.pause = false ;
    			state.countdown = 60 ;
    		}
    		if (rely > 0.5 && rely < 0.65) {
    			state.fade = 1.0f ;
    			state.pause = false ;
    			state.initLevel() ;
    			// init level 
    		}
    		if (rely > 0.65 && rely < 0.8) {
    			state.view = StateConfig.Views.TRACKS ;
    			state.fade = 1.0f ;
    			state.pause = false ;
    		}
    	}
    }
    // The top fifth holds the corner buttons: left is pause or back, right is next. Any tap below
    // it instead releases the steering side under the finger.
    if (rely < 0.2){
    	if (relx < 0.2) {
    		if (state.view == StateConfig.Views.GAME) {
    			// pause
    			if (state.pause) {
    				state.pause = false ;
    				state.countdown = 60 ;
    			} else {
    				state.pause = true ;
    			}  			
    		} else if (state.view == StateConfig.Views.TRACKS || state.view == StateConfig.Views.FINISH) {
    			state.view = StateConfig.Views.GARAGE ;
    			state.fade = 1.0f ;
    		} else if (state.view == StateConfig.Views.GARAGE) {
    			state.view = StateConfig.Views.TITLE ;
    			state.fade = 1.0f ;
    		}
    	}
    	if (relx > 0.8) {
    		// Any tap in the top-right corner marks track 1 as opened before the view is checked.
    		state.tracks_opened[1] = true ;
    		if (state.view == StateConfig.Views.FINISH) {
    			state.view = StateConfig.Views.GARAGE ;
    			state.fade = 1.0f ;
    		} else if (state.view == StateConfig.Views.GARAGE) {
    			state.view = StateConfig.Views.TRACKS ;
    			state.fade = 1.0f ;
    		} else if (state.view == StateConfig.Views.TRACKS && state.tracks_opened[state.usertrack]) {
    			state.view = StateConfig.Views.GAME ;
    			state.fade = 1.0f ;
    			state.initLevel() ;
    			
    			// start game
    		}
    	}
    } else {
    	// Releases only the side that was tapped, so interfaceDown's flag for the other side is
    	// left as is.
    	if (Math.abs(relx) < 0.5) {
			 state.turnleft = false ;
			 state.player.turnleft = false ;
    	} else if (Math.abs(relx) > 0.5) {
			 state.turnright = false ;
			 state.player.turnright = false ;
    	}
       
    }
    
}
 
 /**
  * Worker run on its own thread from onSurfaceCreated. It fills the shared State, records the time
  * taken and clears loading_assets so rendering can begin.
  */
 class LoadAssets implements Runnable {
	 
	 Context context = null ;
	 State state=  null ;
	 LoadAssets(Context context, State state) {
		 this.context = context ;
		 this.state = state ;
	 }

	public void run() {
	    // Set again here because a surface recreation restarts this loader after the flag has been
	    // cleared.
	    MyGLRenderer.this.loading_assets=true ;
	    long t = System.currentTimeMillis() ;
		state.init(context);
		// A level is built only if none exists, so a reload after surface loss keeps the current
		// track.
		if (state.track == null) {
			state.initLevel() ;
		}
		MyGLRenderer.this.loaded_assets = System.currentTimeMillis() - t ;
		// The fade is set after the flag is cleared so the first scene frame fades in from black.
		MyGLRenderer.this.loading_assets = false ;
		state.fade = 1.0f ;
		
	}
	    
   
}
 
}
