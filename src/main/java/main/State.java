/*
 * Runs the race frame by frame on top of the shared data in StateConfig. It handles the start
 * countdown, ranks the player every 60 frames and detects finishes. It saves records to
 * SharedPreferences, steers opponents along the track path and resolves car-to-car collisions. It
 * also decays crash sounds, the screen fade and particles. update advances only in the GAME view
 * while not paused, and it reads track and path, so a track must be loaded first.
 */
package main;

import android.content.Context;
import android.content.SharedPreferences;

import common.Common;

import data.Particle;
import data.XYZ;

import java.util.ArrayList;

import levels.Level1;

public class State extends StateConfig {
	/**
	 * Frames left before the start; update lowers it down to -61 and skips all race logic while it
	 * is above zero.
	 */
	public int countdown;
	public boolean snow=false;
	public boolean rainy=false;
	
	/**
	 * One decaying sound level per car: slots 0..8 are opponent indices and slot 9 is the player.
	 * A slot is set to 1.0 on a crash and lowered by 0.1 each frame.
	 */
	float crashsound[]=new float[20];	
	
	/**
	 * Opponent indices, plus 9 for the player, in the order they finished.
	 */
	public ArrayList <Integer> finish_order=new ArrayList<Integer>();
	public int racing_order[]=new int[20];
	public int checkorder=0;
	public float frame_speed=1.0f;
	/**
	 * -1 means idle; it is set to 180 once the player and at least three cars have finished, and
	 * reaching 0 switches to the FINISH view.
	 */
	public int finishcountdown=-1;
	/**
	 * Clears the finish order and the new-best flags, gives 180 frames of countdown and empties the
	 * particle and skidmark buffers at their current sizes.
	 */
	public void initLevel() {
		finish_order=new ArrayList<Integer>();
		newbesttime=false;
		newbestlap=false;
		System.out.println("Setting up level1");
		countdown=180;
		loadLevel(1);
		particles=new Particle[particles.length];
		skidmarks=new XYZ[skidmarks.length];
	}
	/**
	 * Only id 1 builds and initialises a level; any other id just stores the id and keeps the
	 * previous level object.
	 */
	public void loadLevel(int level_id) {
		this.level_id=level_id;
		if(level_id==1) {
			level=new Level1(this);
			level.init();
		}
	}
	/**
	 * Path points are stored as flat x,y pairs, so point i sits at indices 2i and 2i+1.
	 */
	public float disttopoint(float x1,float y1,int i){
		return (float) Common.distanceEuclidean(x1, y1, this.track.path[i*2+0], this.track.path[i*2+1]);
		}
	/**
	 * Uses Manhattan distance and keeps the first index on ties; returns -1 when there is no track
	 * or the path is empty.
	 */
	public int findClosestPath(float _x,float _y){
		int closest=-1;

		if(this.track!=null){
		float mindist=999999;
		for(int i=0;i<track.path_i;i++){
		float dist=Math.abs(_x-this.track.path[i*2+0]) + Math.abs(_y-this.track.path[i*2+1]);
		if(dist<mindist){
		mindist=dist;
		closest=i;
		}
		}
		}
		return closest;
	}
	int frame=0;
	public void update(float globaltime) {
		// The fade keeps falling in every view until it drops below zero.
		if(fade>=0)
			fade-=0.025f;
		if (this.view==Views.GAME && !this.pause) {
			
			if(countdown>=-60)
				countdown--;
			if(countdown>0)
				return;
			// Progress score is lap*path_i*2 + total_path_i minus distance to the next point; e.g.
			// path_i 50, lap 1, total 60, distance 0.3 gives 159.7. Position is 1 plus the number
			// of opponents scoring higher.
			if(checkorder%60==0 && !player.finished){
				float dist=player.lap*this.track.path_i*2+player.total_path_i-disttopoint(player.x,player.y,player.current_path_i);
				int order=1;
				for(int i=0;i<opponents.length;i++)if(opponents[i]!=null)
					{
				 float dist2=opponents[i].lap*this.track.path_i*2+opponents[i].total_path_i-disttopoint(opponents[i].x,opponents[i].y,opponents[i].current_path_i);
					if(dist2>dist)
					order++;
					System.out.println(dist+" "+dist2);}
					player.position=order;
			}
			checkorder++;
			// acceleration
			if(countdown<=0) {

			// Acceleration is forced on each frame after the start. Cars with usercar 0..2 gain
			// 1.4 per frame, the others 1.9, and a finished player gains 1.0.
			this.acceleration=true;
			
			if(acceleration && !breaking ){
						if(player.finished)
			player.acc+=1.0f;
			else
				if(usercar<=2)
				player.acc+=1.4;
				else
			player.acc+=1.9;
				}
				if(breaking && !acceleration)
				player.acc-=1.0f;
			}
			
			if(finishcountdown>=0)
				this.finishcountdown--;
			if(finishcountdown==0)
			{
				this.view=Views.FINISH;
				this.fade=1;
			}
			// Requiring at least three entries in finish_order delays the results screen until a
			// podium exists.
			if(finishcountdown==-1 && player.finished && finish_order.size()>=3)
			{
				finishcountdown=180;
			}
			if(!player.finished && player.lap==laps){
				// 9 stands for the player, since opponents are entered by their index 0..8. The
				// records below follow this finishing position.
				finish_order.add(9);
				player.position=finish_order.size();
				if(activity!=null){
					boolean saves=false;
				// A stored value of 0 means no record yet, so any time replaces it.
				if(player.fulltime<this.besttimes[this.usertrack] || besttimes[this.usertrack]==0){
					besttimes[this.usertrack]=player.fulltime;
					saves=true;
					newbesttime=true;
				}
				if(player.besttime<this.bestlaps[this.usertrack] || bestlaps[this.usertrack]==0){
					bestlaps[this.usertrack]=player.besttime;
					saves=true;
					newbestlap=true;
				}
				// A top-three finish unlocks the next track slot.
				if((player.position<=3)){
					if(tracks_opened[usertrack+1]==false){
						tracks_opened[usertrack+1]=true;
						saves=true;
					}
					
					// Score per track: position 1 gives 3 and position 3 gives 1, plus 3 on hard;
					// e.g. second on hard gives 5. It is stored only if higher than the saved
					// score.
					int sc=4-player.position+(hard==false?0:3);
					if(sc>tracks_positions[usertrack])
						{
						tracks_positions[usertrack]=(short)sc;
						saves=true;
						}
					
				}
				if(saves){
			SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
				// Each of the 20 tracks is written as "time|lap|t-or-f|score|", one entry after
				// another in a single string.
				String encoded="";
				for(int i=0;i<besttimes.length;i++){
					encoded+=besttimes[i]+"|"+bestlaps[i]+"|";
					if(tracks_opened[i])
						encoded+="t";
						else
					encoded+="f";
					encoded+="|";
					encoded+=tracks_positions[i]+"|";
				}
			    editor.putString("highscores",encoded);
			    editor.commit();
				}}
				// Records above are judged on fulltime before it is frozen as finishtime.
				player.finishtime=player.fulltime;
				player.finished=true;
			}
			// Opponents finishing in the same frame are added in index order.
			for(int i=0;i<opponents.length;i++){
				if(opponents[i]!=null){
					if(!opponents[i].finished && opponents[i].lap==laps){
						opponents[i].finishtime=opponents[i].fulltime;
						opponents[i].finished=true;
						finish_order.add(i);
					}
				}
			}
			
			
			// check path_i 
			if(Math.abs(path[player.current_path_i*2+0]-player.x)<0.05f && Math.abs(path[player.current_path_i*2+1]-player.y)<0.05f){
				player.current_path_i++;
				player.total_path_i++;
				if(player.current_path_i>=this.track.path_i){
					player.current_path_i=0;
					player.total_path_i=this.track.path_i*(player.lap+1);
					}
				}
			// Input flags are copied before player.update so it sees this frame's controls.
			player.turnleft=turnleft;
			player.turnright=turnright;
			player.update(this,frame);
		
			// Starts a 60-frame countdown when a lap begins with laps-1 laps done.
			if(player.laptime==0 && player.lap==laps-1)
				player.finallap=60;
			if(player.finallap>0)
				player.finallap--;
			// At a fresh split, only opponents on the same lap count. If the player holds the
			// lowest split the display is cleared to 0, otherwise the positive gap to the best one
			// is stored.
			if(player.showsplittime==180){
				long lowestsplit=player.splittime;
				for(int i=0;i<opponents.length;i++){
					if(opponents[i]!=null){
						if(opponents[i].lap==player.lap && opponents[i].splittime<lowestsplit)
							lowestsplit=opponents[i].splittime;
					}}
				if(lowestsplit==player.splittime)
					player.showsplittime=0;
				else
				player.splittimediff=(int) player.splittime-(int) lowestsplit;
			}
			
			for(int i=0;i<opponents.length;i++){
				
				if(opponents[i]!=null){
				// Targets are refreshed every other frame. A slipping car gets a wider 0.07 catch
				// zone, and each new waypoint gets a random offset of up to ±0.005.
				if(frame%2==0){
					float tolerance=0.05f;
					if(opponents[i].slip){
						tolerance=0.07f;
					}
					float targedx=path[opponents[i].current_path_i*2+0]+opponents[i].gotorandx ;
					float targedy=path[opponents[i].current_path_i*2+1]+opponents[i].gotorandy;
					if(Math.abs(targedx-opponents[i].x)<tolerance && Math.abs(targedy-opponents[i].y)<tolerance){
						opponents[i].current_path_i++;
						opponents[i].total_path_i++;
						
						opponents[i].gotorandx=(float)Math.random()*0.01f-0.005f;
						opponents[i].gotorandy=(float)Math.random()*0.01f-0.005f;
						
						
						if(opponents[i].current_path_i>=path_i){
							opponents[i].current_path_i=0;
							opponents[i].total_path_i=this.track.path_i*(opponents[i].lap+1);
							}
						}
					float dx=targedx-opponents[i].x;
					float dy=targedy-opponents[i].y;
					// heading towards the target point, in degrees
					opponents[i].dangx=90+(float)-Math.atan2( dy, dx )*57.2958f;
				}
				opponents[i].turnleft=false;
				opponents[i].turnright=false;
				// A 5-degree dead zone stops jitter. When the gap is 180 or more, the turn is
				// reversed to go the short way round; e.g. ang 350 and target 10 turns left, as
				// -10 would.
				if( Math.abs(opponents[i].ang- opponents[i].dangx)>5 ){
					if( Math.abs(opponents[i].ang- opponents[i].dangx)<180 )
					    {
						if(opponents[i].ang<opponents[i].dangx)
							opponents[i].turnleft=true;
						else
							opponents[i].turnright=true;
					    }
					else
						{
					    	if(opponents[i].ang>opponents[i].dangx)
								opponents[i].turnleft=true;
								else
								opponents[i].turnright=true;
						}
					}
				// Finished opponents keep moving at two thirds of their usual acceleration.
				if(countdown<=0){
				if(opponents[i].finished)
					opponents[i].acc+=opponents[i].maxacc/1.5f;
					else
				opponents[i].acc+=opponents[i].maxacc;
				}
			opponents[i].update(this,frame);
			}}
			
			// On even frames each pair is tested once, first with a cheap box check of 0.011 in
			// x,y and 0.01 in z, then with Common.collision. Both cars take their averaged
			// velocity and are pushed apart by offset/80; e.g. d_x 0.008 adds 0.0001.
			if( frame%2==0)			
				for(int i=0;i<opponents.length;i++){
					for(int j=i+1;j<opponents.length;j++){
						if(i!=j && opponents[i]!=null && opponents[j]!=null){
							
							float d_x=opponents[i].x-opponents[j].x;
							float d_y=opponents[i].y-opponents[j].y;
							
							if( Math.abs(d_x)<0.011f && Math.abs(d_y)<0.011f && Math.abs(opponents[i].z-opponents[j].z)<0.01f
									&& Common.collision(opponents[i],opponents[j]) ){
													d_x=opponents[i].x-opponents[j].x;
													d_y=opponents[i].y-opponents[j].y;
													
													float mdx,mdy;
													mdx=opponents[i].dx+(opponents[j].dx);
													mdy=opponents[i].dy+(opponents[j].dy);
													mdx=mdx/2;
													mdy=mdy/2;
													opponents[i].dx=mdx;
													opponents[i].dy=mdy;
													opponents[j].dx=mdx;
													opponents[j].dy=mdy;
													opponents[i].dx+=d_x/80;
													opponents[i].dy+=d_y/80;
													opponents[j].dx-=d_x/80;
													opponents[j].dy-=d_y/80;
													if(crashsound[i]<=0)
													crashsound[i]=1.0f;
							}
						}
					}
					// check collision opponent vs me
					if(opponents[i]!=null ){
						float d_x=opponents[i].x-player.x;
						float d_y=opponents[i].y-player.y;
						
						if( Math.abs(d_x)<0.011f && Math.abs(d_y)<0.011f && Math.abs(opponents[i].z-player.z)<0.01f
								&& Common.collision(player,opponents[i]) ){
										float ang=player.ang+opponents[i].ang;
											ang=ang/2;
										
											float mdx,mdy;
											mdx=player.dx+(opponents[i].dx);
											mdy=player.dy+(opponents[i].dy);
											mdx=mdx/2;
											mdy=mdy/2;
											float d_x2=player.x-opponents[i].x;
											float d_y2=player.y-opponents[i].y;
											// Each car spins away from the mean of the two
											// headings.
											if(player.ang>ang)
												player.rotate=-1;
												else
												player.rotate=1;
											if(opponents[i].ang>ang)
												opponents[i].rotate=-1;
												else
												opponents[i].rotate=1;

											player.dx=mdx;
											player.dy=mdy;
											opponents[i].dx=mdx;
											opponents[i].dy=mdy;
										player.dx+=d_x2/80;
										player.dy+=d_y2/80;
										opponents[i].dx-=d_x2/80;
										opponents[i].dy-=d_y2/80;
										if(crashsound[9]<=0)
										crashsound[9]=1.0f;
									
					
				}
			}}
			// A sound slot that was set to 1.0 fades out over 10 frames.
			for(int i=0;i<this.crashsound.length;i++)
			{
				if(crashsound[i]>0)crashsound[i]-=0.1f;
			}
			if(this.screen_fade>0)
				screen_fade-=0.1f;
			else
				screen_fade=0;
			this.updateParticles();
			frame++;
		}
	}
	/**
	 * Only particles with ttl above zero are advanced; null and expired slots are skipped.
	 */
	public void updateParticles() {
		for(Particle p:particles){
			if(p!=null && p.ttl>0){
				p.update();
			}
		}
		
	}
	public float _x,_y;
	/**
	 * Maps a screen point into track-plane _x,_y with depth-dependent scaling. E.g. x 0.1, y 0.2
	 * gives _x = -0.1*(0.8*16) = -1.28, then y becomes 0.3 and _y = 0.3*(0.2*20+0.3*50) = 5.7.
	 * Inputs with y above 0.5 use the flat factor 10.
	 */
	public void transformClick(float x,float y){
		if(y<0.4f)
		this._x=-x*((1-y)*16);
		else
		this._x=-x*(y*6+(1-y)*12);
		y=0.5f-y;
		if(y<0){
			this._y=(y)*10;
		}
		else 
		{
			this._y=y*((0.5f-y)*20+(y*50));
		}
	}
	/**
	 * Release, drag and press all only update _x,_y; they do not differ.
	 */
	public void interfaceReleased(float x,float y){
		transformClick(x,y);
		}
	public void interfaceDrag(float x,float y){
		transformClick(x,y);
		}
	public void interfacePressed(float x,float y){
		transformClick(x,y);
		}

}
