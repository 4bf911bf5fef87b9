/*
 * Holds the game's shared data: settings, per-track records, track geometry, loaded 3D models and
 * particle and skidmark buffers. init loads named models from raw resources into fixed slots found
 * through a name map, and drawObject looks them up by name. loadTrack copies the binary track's
 * collision polygons and path waypoints into local arrays that the race logic reads. Particles and
 * skidmarks are ring buffers whose write index wraps to 0, so the oldest entries are overwritten.
 */
package main;

import android.content.Context;

import com.milevia.sweep.GameActivity;
import com.milevia.sweep.R;

import data.Level;
import data.ObjectModel;
import data.ObjectModelBinary;
import data.Particle;
import data.Polygon;
import data.Pos;
import data.XYZ;

import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class StateConfig {

	public  boolean pause=false;
	public boolean allowparticles=true;
	public boolean hard=true;
	public boolean showfps=false;
	
	public enum Views {TITLE,CONFIG,GARAGE,TRACKS,GAME,FINISH};
	public GameActivity activity=null;
	public boolean keypressed=false;

	/**
	 * Per-track records with 20 slots; a time of 0 means none is set. tracks_positions holds the
	 * best podium score.
	 */
	public long [] besttimes=new long[20];
	public long [] bestlaps=new long[20];
	
	public boolean tracks_opened[]=new boolean[20];
	public short tracks_positions[]=new short[20];
	public boolean newbesttime=false,newbestlap=false;

		public Level level;
		public Pos player=new Pos(0,0,0);
		/**
		 * Up to nine opponents; null slots are skipped everywhere, and the player uses index 9 in
		 * the race bookkeeping.
		 */
		public Pos []opponents=new Pos[9];
		public Polygon collision[] = new Polygon[1024];
		public int collision_i=0;
		/**
		 * Flat x,y pairs, so at most 512 waypoints.
		 */
		public float path[] = new float[1024];
		public int path_i=0;
		public Views view=Views.TITLE;
		public boolean turnleft=false,turnright=false,acceleration=false,breaking=false;
		boolean sounds=true;
		boolean animations=true;
		public float animation=0;
		/**
		 * Starts at 2.0 and is lowered by 0.1 per game frame until it reaches zero.
		 */
		float screen_fade=2.0f; 
		
		// OpenGL stuff
		public float[] track_verticies,track_coords,land_vertices;
		
		public int textures[] = new int [30];
		public int textures_i=0;
		public Particle particles[] = new Particle[128];
		public int particles_i=0;
		public XYZ skidmarks[] = new XYZ[128];
		public int skidmarks_i=0;
	public ObjectModelBinary track=null;
	/**
	 * models_names maps each loaded name to its slot in this array.
	 */
	ObjectModel models[] = new ObjectModel[32];
	HashMap <String,Integer> models_names = new HashMap <String,Integer>();
	int level_id=1;
	public String [] tracknames={"Country roads","Snowy peaks","Train station","Valley","Island","Ilmatsalu","Circuit"};
	/**
	 * Parallel arrays: carnames[i] is the label and carlist[i] is the model name loaded in init.
	 */
	public String carnames []={"Truck","Humvee","Pickup","Racer","Boxy","Viper","Sports","Cabrio","Caddy","Formel","Muscle","Cobra","Classic"};
	public String carlist []={"car_truck","car_green","car_pickup","car","car_ford","car_viper","car_red","car_cabrio","car_cady","car_formula","car_muscle","car_cobra","car_porsche"};
	
	public int usercar=8;
	public int usertrack=1;
	public int laps=3;
	public float fade=0;
	/**
	 * Each collision polygon takes 9 consecutive floats and each path point takes 2.
	 */
	public void loadTrack(InputStream is) {
		int i;
		this.track=new ObjectModelBinary(is);
		for(i=0;i<track.collision_i;i++){
			this.collision[i]=new Polygon(track.collision[i*9+0],track.collision[i*9+1],
														track.collision[i*9+2],track.collision[i*9+3],track.collision[i*9+4],
														track.collision[i*9+5],track.collision[i*9+6],track.collision[i*9+7],
														track.collision[i*9+8]);
			}
		this.collision_i=track.collision_i;
		for(i=0;i<track.path_i;i++){
			this.path[i*2+0]=track.path[i*2+0];
			this.path[i*2+1]=track.path[i*2+1];
			}
		this.path_i=track.path_i;
		this.track_verticies=this.track.getVertecies();
		this.track_coords=this.track.getCoords();
	}
	/**
	 * The slot is the current value of the static ObjectModel.models_i, which init resets to 0.
	 * Once 32 slots are reached, further models are skipped without notice.
	 */
	public void loadModel(String name,InputStream is,float scale){
		if(ObjectModel.models_i<this.models.length){
			System.out.printf("Loading model %s\n",name);
			this.models_names.put(name,ObjectModel.models_i);
			this.models[ObjectModel.models_i]=new ObjectModel(is,scale,name);
			}
		}
	public void drawTrack(GL10 gl,boolean simple){
		if (track!=null)
			track.drawObject(gl);
		}
	/**
	 * Unknown names and empty slots draw nothing.
	 */
	public void drawObject(GL10 gl,String name,boolean simple){
		if(this.models_names.containsKey(name)){
			ObjectModel obj=this.models[models_names.get(name)];
			if(obj!=null){
				obj.drawObject(gl);
				}
			}
		}
	/**
	 * Keeps the last 128 skidmarks and adds nothing while particles are disabled.
	 */
	public void createSkidmark(float _x,float _y,float _z,float _x1,float _y1,float _z1){
		if(allowparticles){
		XYZ skidmark=new XYZ(_x,_y,_z,_x1,_y1,_z1);
		if(skidmarks_i>=skidmarks.length)
			skidmarks_i=0;
		skidmarks[skidmarks_i]=skidmark;
		skidmarks_i++;
		}
		}

	/**
	 * Only this short form checks allowparticles; it creates a still particle with no delay.
	 */
	public void createParticle(float _x,float _y,float _z,float _size,float _ttl,int type){
		if(allowparticles)
			createParticle(_x,_y,_z,_size,_ttl,0,0,0,0,type,0);
		}
	public void createParticle(float _x,float _y,float _z,float _size,float _ttl,float dx,float dy,float dz,float dsize,int type,float _delay){
		Particle particle=new Particle(_x,_y,_z,_size,_ttl,_delay);
		particle.dx=dx;
		particle.dy=dy;
		particle.dz=dz;
		particle.dsize=dsize;
		particle.type=type;
		if(particles_i>=this.particles.length)
			particles_i=0;
		particles[particles_i]=particle;
		particles_i++;
	}
	/**
	 * Base version only logs; State overrides it with the real setup.
	 */
	public void initLevel(){
		System.out.println("Reset variables");
		System.out.println("Init level 1");
	}
	/**
	 * Requires level to be set, which loadLevel does.
	 */
	public void reset(){
		level.init();
	}
	public Context context=null;
	public InputStream getRaw(Context c,int id){
		return c.getResources().openRawResource(id);
	}
	public StateConfig(){}
	/**
	 * Loads 23 models, mostly at scale 0.0075, and leaves track 1 unlocked.
	 */
	public void init(Context c){
		ObjectModel.models_i=0;
		long init_time=System.currentTimeMillis();
		
		this.context=c;
		this.loadModel("car",getRaw(c,R.raw.car),0.0075f);
		this.loadModel("car_viper",getRaw(c,R.raw.car_viper),0.0075f);
		this.loadModel("car_red",getRaw(c,R.raw.car_red),0.0075f);
		this.loadModel("car_green",getRaw(c,R.raw.car_green),0.0075f);
		this.loadModel("car_formula",getRaw(c,R.raw.car_formula),0.0075f);
		this.loadModel("car_ford",getRaw(c,R.raw.car_ford),0.0075f);
		this.loadModel("car_pickup",getRaw(c,R.raw.car_pickup),0.0075f);
		this.loadModel("car_truck",getRaw(c,R.raw.car_truck),0.0075f);
		this.loadModel("car_cady",getRaw(c,R.raw.car_cady),0.0075f);
		this.loadModel("car_cabrio",getRaw(c,R.raw.car_cabrio),0.0075f);
		this.loadModel("car_muscle",getRaw(c,R.raw.car_muscle),0.0075f);
		this.loadModel("car_cobra",getRaw(c,R.raw.car_cobra),0.0075f);
		this.loadModel("car_porsche",getRaw(c,R.raw.car_porsche),0.0075f);
		this.loadModel("smoke",getRaw(c,R.raw.smoke),0.0075f);	
		this.loadModel("smoke2",getRaw(c,R.raw.smoke2),0.0075f);	
		this.loadModel("tyre",getRaw(c,R.raw.tyre),0.0075f);	
		this.loadModel("shadow",getRaw(c,R.raw.shadow),0.0075f);
		this.loadModel("garage",getRaw(c,R.raw.garage),0.0075f);
		this.loadModel("finish",getRaw(c,R.raw.finish),0.0075f);
		this.loadModel("star",getRaw(c,R.raw.star),0.0075f);
		this.loadModel("arrows",getRaw(c,R.raw.arrows),0.0025f);
		this.loadModel("plane",getRaw(c,R.raw.plane),1f);
		this.loadModel("title",getRaw(c,R.raw.titleobj),0.1f);	
		this.tracks_opened[1]=true;
		System.out.printf("Models and textures loaded in %.3f seconds\n",(System.currentTimeMillis()-init_time)/1000.0f);
		
		}
	}
