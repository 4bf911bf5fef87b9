/*
 * Renders every screen of the game through the shared State object and sets up the race grid.
 * renderScene picks a screen from state.view: garage, track select, finish podium, title, or the
 * race itself. Each screen places cars with drawCar, which draws a body, a shadow and four tyres
 * from one Pos. init reads start slots from the loaded track, so a track must be loaded first;
 * renderTrack loads track1 when none is. The garage and track screens share four fields that drive
 * a slide animation, and halfway through the slide it steps state.usercar or state.usertrack.
 */
package levels;

import android.content.Context;

import com.milevia.sweep.R;

import data.Level;
import data.Pos;
import data.XYZ;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import main.State;
import main.StateConfig.Views;

/**
 * Concrete level whose fields hold the slide state used by both renderGarage and renderTrack.
 */
public class Level1 extends Level {
	public Level1(State parent) {
		super(parent);
		title = "Level 1";
	}
	@Override
	public void init() {
		System.out.println("Setting up level");
		// Without a track there is no start array to read, so the opponents and the player are
		// left as they were.
		if(state.track==null) {
			System.out.println("Cannot set up level, track not loaded");
			return; 
		}
		// Each start slot takes four floats: x, y, z and a heading that is turned by 180. Opponent
		// i reads slot 9-i, so i=0 reads start[36..39], and the player reads slot 0. The last Pos
		// argument is i for opponents and 9 for the player, the same 9 that renderFinish reads as
		// the player in finish_order.
		for(int i=0;i<state.opponents.length;i++) {
			state.opponents[i] = new Pos(
					state.track.start[ (9-i)*4 + 0],
					state.track.start[ (9-i)*4 + 1],
					state.track.start[ (9-i)*4 + 2],
					state.track.start[ (9-i)*4 + 3]-180,
					i
					);
			state.opponents[i].current_path_i = 0;
			// Track 6 gives slow opponents (0.6+0.1i) and leaves car unchanged. Hard mode gives
			// 1.4+0.1i and car i+4, and normal mode gives 1.1+0.1i and car i. For example, with
			// i=2 in hard mode, maxacc is 1.6 and car is 6.
			if(state.usertrack==6) state.opponents[i].maxacc=0.6f+i*0.1f;
			else if(state.hard) {
				state.opponents[i].maxacc=1.4f+i*0.1f;
				state.opponents[i].car = i+3+1;
			} else {
				state.opponents[i].maxacc=1.1f+i*0.1f;
				state.opponents[i].car = i;
			}
			// In hard mode opponent 8 gets its computed 2.2 replaced by 3. This only happens when
			// opponents has at least nine entries.
			if(i==8 && state.hard) {
				state.opponents[i].maxacc=3f;
			}
		}
		state.player = new Pos(
				state.track.start[0],
				state.track.start[1],
				state.track.start[2],
				state.track.start[3]-180,
				9
				);
		state.player.car = state.usercar;
	}
	/**
	 * Draws one car at the current matrix origin. The pushes and pops are balanced, so the
	 * caller's matrix comes back unchanged.
	 */
	public void drawCar(GL10 gl, String carname, Pos player, boolean color) {
		// Each wheel's drop is pos_z minus its y, clamped to [-0.001, 0]. For example, -0.003
		// becomes -0.001 and 0.002 becomes 0.
		float lfpos_z = (float)(player.lfpos_z-player.lfy); //lf to mid
		float rfpos_z = (float)(player.rfpos_z-player.rfy); 
		float lrpos_z = (float)(player.lrpos_z-player.lry);
		float rrpos_z = (float)(player.rrpos_z-player.rry);
		if(lfpos_z<-0.001f) lfpos_z = -0.001f;
		if(rfpos_z<-0.001f) rfpos_z = -0.001f;
		if(lrpos_z<-0.001f) lrpos_z = -0.001f;
		if(rrpos_z<-0.001f) rrpos_z = -0.001f;
		if(lfpos_z>0) lfpos_z = 0;
		if(rfpos_z>0) rfpos_z = 0;
		if(lrpos_z>0) lrpos_z = 0;
		if(rrpos_z>0) rrpos_z = 0;
		// While accelerating in the race view, each wheel whose p value isn't 3 gets up to 0.0005
		// of random lift per frame, so the tyres shake.
		if(Math.abs(player.acc)>0.01f) {
			if(state.view==Views.GAME) {
				if(player.p1!=3)
					lfpos_z = (float) (lfpos_z+Math.random()*0.0005);
				if(player.p2!=3)
					rfpos_z = (float) (rfpos_z+Math.random()*0.0005);
				if(player.p3!=3)
					lrpos_z = (float) (lrpos_z+Math.random()*0.0005);
				if(player.p4!=3)
					rrpos_z = (float) (rrpos_z+Math.random()*0.0005);
			}
		}
		gl.glPushMatrix();
		if(state.view==Views.GAME && state.countdown<=0) {
			gl.glPushMatrix();
			// The shadow sits at the average of the four wheel heights relative to player.z,
			// raised by 0.0005. It has its own push, so the body lean added later never reaches
			// it.
			gl.glTranslatef(0, (float)((player.lfpos_z + player.rfpos_z + player.lrpos_z + player.rrpos_z)/4)-player.z + 0.0005f, 0);
			gl.glRotatef(player.ang,0.0f, 1.0f, 0);
			gl.glRotatef((float)player.pitch, -2.0f, 0.0f, 0.0f);
			gl.glRotatef((float)player.roll, 0.0f, 0.0f, -2.0f);
			state.drawObject(gl, "shadow", color);
			gl.glPopMatrix();
		}
		// Only the small lift is conditional. The heading rotation on the next line runs for every
		// car.
		if(carname.equals("car_green") || carname.equals("car_truck"))
				gl.glTranslatef(0, 0.001f, 0);
			gl.glRotatef(player.ang,0.0f, 1.0f, 0);
		gl.glPushMatrix();
		float anti_roll = 0;
		float anti_pitch = 0;
		if(state.view==Views.GAME) {
			// In the race view the body wobbles by up to ±2.5 degrees unless p1..p4 add up to 12,
			// in which case the wobble is up to ±1. Outside the race view there is no wobble.
			if(player.p1+player.p2+player.p3+player.p4!=12) {
				anti_pitch = (float) (Math.random()*5-2.5);
				anti_roll = (float) (Math.random()*5-2.5);
			} else {
				anti_pitch = (float) (Math.random()*2-1);
				anti_roll = (float) (Math.random()*2-1);
			}
		}
		// Pitch adds acc and roll subtracts turning, so the body leans under throttle and
		// steering. The push keeps this lean off the tyres, which get only pitch and roll.
		gl.glRotatef((float)player.pitch+player.acc + anti_pitch, -2.0f, 0.0f, 0.0f);
		gl.glRotatef((float)player.roll-player.turning + anti_roll, 0.0f, 0.0f, -2.0f);

		state.drawObject(gl, carname, color);
		gl.glPopMatrix();
		gl.glRotatef((float)player.pitch, -2.0f, 0.0f, 0.0f);
		gl.glRotatef((float)player.roll, 0.0f, 0.0f, -2.0f);
		gl.glPushMatrix(); { //front left
			// The front tyres steer by turning*5 degrees about Y and spin by speed*5000 degrees
			// about X. The right-hand tyre turns a further 180 degrees with the spin negated, so
			// both use the same mesh.
			gl.glTranslatef(0.0025137f,lfpos_z + 0.00112125f,0.00305775f);
			if(carname.equals("car_green") || carname.equals("car_truck"))
				gl.glScalef(1.5f, 1.5f, 1.5f);
			gl.glRotatef(player.turning*5,0.0f, 1.0f, 0);
			gl.glRotatef(player.speed*5000, 1.0f, 0.0f, 0.0f);
			state.drawObject(gl, "tyre", color);
		} gl.glPopMatrix();
		gl.glPushMatrix(); { //front right
			gl.glTranslatef(-0.0025137f,rfpos_z + 0.00112125f,0.00305775f);
			if(carname.equals("car_green") || carname.equals("car_truck"))
				gl.glScalef(1.5f, 1.5f, 1.5f);
			gl.glRotatef(player.turning*5 + 180,0.0f, 1.0f, 0);
			gl.glRotatef(-player.speed*5000, 1.0f, 0.0f, 0.0f);
			state.drawObject(gl, "tyre", color);
		} gl.glPopMatrix();
		gl.glPushMatrix(); { //back left 
			// The rear tyres spin but are not steered. Their rotation and uniform scale commute,
			// so the order here doesn't change the result.
			gl.glTranslatef(0.0025137f,lrpos_z + 0.00112125f,-0.0031949999f);
			gl.glRotatef(player.speed*5000, 1.0f, 0.0f, 0.0f);
			if(carname.equals("car_green") || carname.equals("car_truck"))
				gl.glScalef(1.5f, 1.5f, 1.5f);
			state.drawObject(gl, "tyre", color);
		} gl.glPopMatrix();
		gl.glPushMatrix(); { //back right 
			gl.glTranslatef(-0.0025137f,rrpos_z + 0.00112125f,-0.0031949999f);
			gl.glRotatef(180,0.0f, 1.0f, 0);
			gl.glRotatef(-player.speed*5000, 1.0f, 0.0f, 0.0f);
			if(carname.equals("car_green") || carname.equals("car_truck"))
				gl.glScalef(1.5f, 1.5f, 1.5f);
			state.drawObject(gl, "tyre", color);
		} gl.glPopMatrix();
		gl.glPopMatrix();
	}
	/**
	 * Track-selection screen. Only a colour pass advances the slide or changes the selection; a
	 * noColor pass draws with offset 0.
	 */
	public void renderTrack(GL10 gl, boolean noColor) {
		if(state.track==null) state.loadTrack(getRaw(state.context, R.raw.track1));
		boolean color = !noColor;
		float offset = 0;
		if(!color) {
						
		}else {
			// Pressing turnleft or turnright sets both counters to ∓0.5. During the leave phase
			// the counter steps 0.02 toward zero and offset runs from 0.02 up to about 0.5, so the
			// track slides out. Then switch_car is set, and in the enter phase offset runs from
			// about -0.48 back to 0. Each phase lasts about 25 colour frames and ends when the
			// counter's magnitude drops below 0.02.
			if(Math.abs(garage_animation_leave)>=0.02f) {
				if(garage_animation_leave>0) {
					garage_animation_leave-=0.02f;
					offset = 0.5f-garage_animation_leave;
				} else if(garage_animation_leave<0) {
					garage_animation_leave+=0.02f;
					offset = -0.5f-garage_animation_leave;
				}
				switch_car = true;
			} else {
				if(Math.abs(garage_animation_enter)>=0.02f) {
					if(switch_car) {
						// usertrack wraps within 1..tracknames.length. With seven names, 0 becomes
						// 7 and 8 becomes 1.
						if(!garage_side) state.usertrack--;
						else state.usertrack++;
						if(state.usertrack<1) state.usertrack=state.tracknames.length;
						if(state.usertrack>=state.tracknames.length+1) state.usertrack=1;
						// Each track number sets its own fog colour and density. Tracks 2, 3 and 6
						// are rainy, and 2 and 6 also snow. The matching raw track is then loaded,
						// and numbers outside 1–7 keep the current track.
						if(state.usertrack==1 || state.usertrack==7) {
							gl.glFogfv(GL10.GL_FOG_COLOR, new float[]{
									0.80078125f, 0.68359375f, 0.60546875f, 1.f
							}, 0);
							gl.glFogf(GL10.GL_FOG_DENSITY, 3.f);
						}
						if(state.usertrack==2 || state.usertrack==5 || state.usertrack==6) {
							gl.glFogfv(GL10.GL_FOG_COLOR, new float[]{
									0.80078125f, 0.87890625f, 0.99609375f, 1.f
							}, 0);
							gl.glFogf(GL10.GL_FOG_DENSITY, 4.f);
						}
						if(state.usertrack==3) {
							gl.glFogfv(GL10.GL_FOG_COLOR, new float[]{
									0.41015625f, 0.60546875f, 0.80078125f, 1.f
							}, 0);
							gl.glFogf(GL10.GL_FOG_DENSITY, 4.f);
						}
						if(state.usertrack==4) {
							gl.glFogfv(GL10.GL_FOG_COLOR, new float[]{
									0.80078125f, 0.60546875f, 0.00390625f, 1.f
							}, 0);
							gl.glFogf(GL10.GL_FOG_DENSITY, 3.f);
						}
						if(state.usertrack==2 || state.usertrack==3 || state.usertrack==6) {
							state.rainy = true;
						} else {
							state.rainy = false;
						}
						if(state.usertrack==2 || state.usertrack==6) {
							state.snow = true;
						} else {
							state.snow = false;
						}
						if(state.usertrack==1) state.loadTrack(getRaw(state.context, R.raw.track1));
						else if(state.usertrack==2) state.loadTrack(getRaw(state.context, R.raw.track2));
						else if(state.usertrack==3) state.loadTrack(getRaw(state.context, R.raw.track3));
						else if(state.usertrack==4) state.loadTrack(getRaw(state.context, R.raw.track4));
						else if(state.usertrack==5) state.loadTrack(getRaw(state.context, R.raw.track5));
						else if(state.usertrack==6) state.loadTrack(getRaw(state.context, R.raw.track6));
						else if(state.usertrack==7) state.loadTrack(getRaw(state.context, R.raw.track7));
						// Cleared so the selection changes only once per slide.
						switch_car = false;
					}
					if(garage_animation_enter>0) {
						garage_animation_enter-=0.02f;
					} else if(garage_animation_enter<0) {
						garage_animation_enter+=0.02f;
					}
					offset = -garage_animation_enter;
				} else {
					// If both turnleft and turnright are held, turnright wins because it is
					// checked second.
					if(state.turnleft) {
						garage_animation_enter = garage_animation_leave = -0.5f;
						garage_side = false;
					}
					if(state.turnright) {
						garage_animation_enter = garage_animation_leave = 0.5f;
						garage_side = true;
					}
				}
			}
		}
		gl.glPushMatrix();
		if(color) gl.glColor4f(1, 1, 1, 1);
		gl.glPushMatrix();
		gl.glPushMatrix();
		gl.glScalef(0, 0, 0);
		state.drawObject(gl, "arrows", color);
		gl.glPopMatrix();
		gl.glTranslatef(offset, 0, -offset);
		gl.glRotatef(animation/2,0.0f, 1.0f, 0);
		gl.glScalef(0.2f, 0.2f, 0.2f);
		// Track 1 always shows as open. Any other track without tracks_opened set is drawn grey
		// and translucent through drawTrack(gl, true).
		if(!state.tracks_opened[state.usertrack] && state.usertrack!=1) {
			gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
			state.drawTrack(gl, true);
		} else {
			state.drawTrack(gl, noColor);
		}
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(0, 0.005f, 0);
		gl.glRotatef(-45,0.f, 1.f, 0.f);
		gl.glScalef(10, 10, 10);
		// Depth test and fog are turned off so the stars and arrows draw on top without fog. Fog
		// is turned back on after the arrows.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_FOG);
		gl.glPushMatrix();
		gl.glTranslatef(0, 0.0025f, 0);
		// A tracks_positions value above 6 counts as 0. Values 4–6 draw value-3 yellow stars and
		// values up to 3 draw white ones, so 5 gives two yellow stars.
		int stars = state.tracks_positions[state.usertrack];
		if(stars>6) stars = 0;
		if(stars>3) {
			gl.glColor4f(1, 1, 0, 0.5f);
			stars-=3;
		} else {
			gl.glColor4f(1, 1, 1, 0.5f);
		}
		// Shifting back 0.0015*(stars+1) and then 0.003 per star centres the row: three stars land
		// at -0.003, 0 and 0.003.
		gl.glTranslatef(0, 0, -0.0015f*(stars+1));
		for(int i=0;i<stars;i++) {
			gl.glTranslatef(0, 0, 0.003f);
			gl.glPushMatrix();
			gl.glRotatef(animation,0.0f, 1.0f, 0);
			gl.glScalef(0.2f, 0.2f, 0.2f);
			state.drawObject(gl, "star", color);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
		gl.glColor4f(1, 1, 1, 0.5f);
		state.drawObject(gl, "arrows", color);
		gl.glEnable(GL10.GL_FOG);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
		gl.glPopMatrix();
	}
	/**
	 * Opens a raw resource as a stream; renderTrack passes it straight to state.loadTrack.
	 */
	public InputStream getRaw(final Context context, final int id) {
	    return context.getResources().openRawResource(id);
	}
	/**
	 * Countdowns stay within ±0.5 and step by 0.02 per colour frame. garage_side is true for a
	 * rightward step, and switch_car marks that the leave phase has run and the swap is still due.
	 */
	float garage_animation_enter;
	float garage_animation_leave = 0;
	boolean garage_side = false;
	boolean switch_car = false;
	/**
	 * Uses the same slide as renderTrack, but steps usercar and wraps it to 0..carlist.length-1,
	 * so -1 becomes the last car. The offset is divided by 25, so the car moves at most 0.02.
	 */
	public void renderGarage(GL10 gl, boolean noColor) {
		boolean color = !noColor;
		float offset = 0;
		if(!color) {
						
		}else {
			if(Math.abs(garage_animation_leave)>=0.02f) {
				if(garage_animation_leave>0) {
					garage_animation_leave-=0.02f;
					offset = 0.5f-garage_animation_leave;
				} else if(garage_animation_leave<0) {
					garage_animation_leave+=0.02f;
					offset = -0.5f-garage_animation_leave;
				}
				switch_car = true;
			} else {
				if(Math.abs(garage_animation_enter)>=0.02f) {
					if(switch_car) {
						if(!garage_side) state.usercar--;
						else state.usercar++;
						if(state.usercar<0) state.usercar=state.carlist.length-1;
						if(state.usercar>=state.carlist.length) state.usercar=0;
						switch_car = false;
					}
					if(garage_animation_enter>0) {
						garage_animation_enter-=0.02f;
					} else if(garage_animation_enter<0) {
						garage_animation_enter+=0.02f;
					}
					offset = -garage_animation_enter;
				} else {
					if(state.turnleft) {
						garage_animation_enter = garage_animation_leave = -0.5f;
						garage_side = false;
					}
					if(state.turnright) {
						garage_animation_enter = garage_animation_leave = 0.5f;
						garage_side = true;
					}
				}
			}
		}
		gl.glPushMatrix();
		gl.glTranslatef(0, -0.004f, 0);
		if(color) gl.glColor4f(1, 1, 1, 1);
		gl.glPushMatrix();
		gl.glTranslatef(0, 0.0007f, 0);
		gl.glTranslatef(offset/25, 0, -offset/25);
		gl.glRotatef(animation/2,0.0f, 1.0f, 0);
		// Zeroes the player's wheel heights and pose so drawCar shows a level car with its front
		// wheels steered 25 degrees (turning 5 × 5). These writes stay in state.player after the
		// screen is drawn.
		state.player.lfpos_z = 0;
		state.player.lfy = 0;
		state.player.rfpos_z = 0;
		state.player.rfy = 0;
		state.player.lrpos_z = 0;
		state.player.lry = 0;
		state.player.rrpos_z = 0;
		state.player.rry = 0;
		state.player.turning = 5;
		state.player.ang = 0;
		state.player.pitch = 0;
		state.player.roll = 0;
		drawCar(gl, state.carlist[state.usercar], state.player, color);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(0, 0.005f, 0);
		gl.glRotatef(-35,0.f, 1.f, 0.f);
		gl.glTranslatef(-0.0075f, 0f, 0f);
		gl.glColor4f(1, 1, 1, 0.5f);
		state.drawObject(gl, "arrows", color);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
		state.drawObject(gl, "garage", color);
		gl.glPopMatrix();
	}
	/**
	 * Podium of the first three entries in finish_order, with entry 9 standing for the player.
	 * With fewer than three finishers, all three spots draw carlist[0].
	 */
	public void renderFinish(GL10 gl, boolean noColor) {
		boolean color = !noColor;
		gl.glPushMatrix();
		if(color) gl.glColor4f(1, 1, 1, 1);
		gl.glPushMatrix();
		gl.glTranslatef(0.000203625f, 0.01294785f, -0.024969024f + (-0.0035f));
		int p1, p2, p3;
		p1 = p2 = p3 = 0;
		// Only the first slot takes player.car for the player; the second and third take
		// state.usercar.
		if(state.finish_order.size()>=3) {
			int i1 = state.finish_order.get(0);
			int i2 = state.finish_order.get(1);
			int i3 = state.finish_order.get(2);
			if(i1==9) p1 = state.player.car;
			else p1 = state.opponents[i1].car;
			if(i2==9) p2 = state.usercar;
			else p2 = state.opponents[i2].car;
			if(i3==9) p3 = state.usercar;
			else p3 = state.opponents[i3].car;
		}
		gl.glRotatef(animation/2,0.0f, 1.0f, 0);
		state.player.lfpos_z = 0;
		state.player.lfy = 0;
		state.player.rfpos_z = 0;
		state.player.rfy = 0;
		state.player.lrpos_z = 0;
		state.player.lry = 0;
		state.player.rrpos_z = 0;
		state.player.rry = 0;
		state.player.turning = 5;
		state.player.ang = 0;
		state.player.pitch = 0;
		state.player.roll = 0;
		drawCar(gl, state.carlist[p1], state.player, color);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(0.00024652499f, 0.010665f, -0.009407025f);
		gl.glRotatef(animation/2,0.0f, 1.0f, 0);
		drawCar(gl, state.carlist[p2], state.player, color);
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glTranslatef(0.00007627500f, 0.00819675f, -0.041761673f-0.005f);
		gl.glRotatef(animation/2,0.0f, 1.0f, 0);
		drawCar(gl, state.carlist[p3], state.player, color);
		gl.glPopMatrix();
		state.drawObject(gl, "finish", color);
		gl.glPopMatrix();
	}
	public void renderTitle(GL10 gl, boolean noColor) {
		boolean color = !noColor;
		float[] data = new float[] {
			-0.02148f	  ,1.32473f	  ,0.04020f		,180, 0.0f		,0.0f
			,-0.07911f	  ,1.03308f	  ,0.04228f		,180, 0.0f		,0.0f
			,0.11395f	  ,0.95331f	  ,0.03529f		,180, 0.0f		,0.0f
			,0.05917f	  ,0.58541f	  ,0.03728f		,180, 0.0f		,0.0f
			,-0.10537f	  ,0.58501f	  ,0.04323f		,180, 0.0f		,0.0f
			,0.15812f	  ,0.17709f	  ,0.03369f		,180, 0.0f		,0.0f
			,-0.11731f	  ,0.12353f	  ,0.04367f		,180, 0.0f		,0.0f
			,-0.03156f   ,-0.07383f   ,0.04056f	,180, 0.0f	,0.0f
			,-0.22098f   ,-0.11578f   ,0.04742f	,180, 0.0f	,0.0f
			,0.10691f	 ,-0.44688f ,0.03555f		,180, 0.0f	,0.0f
			,-0.18629f   ,-0.57821f   ,0.04616f	,180, 0.0f	,0.0f
		};
		gl.glPushMatrix();
		if(color) gl.glColor4f(1, 1, 1, 1);
		state.player.lfpos_z = 0;
		state.player.lfy = 0;
		state.player.rfpos_z = 0;
		state.player.rfy = 0;
		state.player.lrpos_z = 0;
		state.player.lry = 0;
		state.player.rrpos_z = 0;
		state.player.rry = 0;
		state.player.turning = 5;
		state.player.ang = 0;
		state.player.pitch = 0;
		state.player.roll = 0;
		// Draws carlist[0..9] from the first ten of the eleven data rows. Each row's x is scaled
		// by 0.1/1.2, its y by 0.1/2 into depth, and its third value by 0.1 into height. Each
		// car's tilt grows by 0.5 and 1 degree per index.
		for(int i=0;i<10;i++) {
			gl.glPushMatrix();
			gl.glTranslatef(0.1f*data[i*6+0]/1.2f,0.1f*data[i*6+2],0.1f*data[i*6+1]/2);
			gl.glRotatef(data[i*6+3],0.0f, 1.0f, 0);
			gl.glRotatef(data[i*6+4]-0.5f*i,0.0f, 0.0f, 1.0f);
			gl.glRotatef(data[i*6+5]+1*i,1.0f, 0.0f, 1.0f);
			drawCar(gl, state.carlist[i], state.player, color);
			gl.glPopMatrix();
		}
		state.drawObject(gl, "title", color);
		gl.glPopMatrix();
	}
	/**
	 * The animation counter advances only on colour passes. Any view other than the four menu
	 * screens renders the race.
	 */
	@Override
	public void renderScene(GL10 gl, boolean noColor) {
		boolean color = !noColor;
		if(color) animation++;
		if(state.view==Views.GARAGE) {
			renderGarage(gl, noColor);
			return;
		}
		if(state.view==Views.TRACKS) {
			renderTrack(gl, noColor);
			return;
		}
		if(state.view==Views.FINISH) {
			renderFinish(gl, noColor);
			return;
		}
		if(state.view==Views.TITLE) {
			renderTitle(gl, noColor);
			return;
		}
		gl.glPushMatrix();
		gl.glPushMatrix();
		if(color) gl.glColor4f(1, 1, 1, 1);
		// The player car is drawn at the origin before the world is shifted by minus the player
		// position, so the view follows the player. Pos y maps to GL z and Pos z to GL y.
		drawCar(gl, state.carlist[state.usercar], state.player, color);
		if(color) gl.glColor4f(1, 1, 1, 1);
			gl.glPopMatrix();
		gl.glTranslatef(-state.player.x,-state.player.z,-state.player.y);
		for(int i=0;i<state.opponents.length;i++) {
			if(state.opponents[i]==null) continue;
			gl.glPushMatrix();
			gl.glTranslatef(state.opponents[i].x, state.opponents[i].z, state.opponents[i].y);
			drawCar(gl, state.carlist[state.opponents[i].car], state.opponents[i], color);
			gl.glPopMatrix();
		}
		state.drawTrack(gl, noColor);
		// With particles off, the outer matrix is popped here and blending is never changed.
		if(!state.allowparticles) {
			if(color) gl.glColor4f(1, 1, 1, 1);
			gl.glPopMatrix();
			return;
		}
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
		for(int i=0;i<state.particles.length;i++) {
			if(state.particles[i]==null) continue;
			if(state.particles[i].ttl<=0) continue;
			gl.glPushMatrix();
			gl.glTranslatef(state.particles[i].x,  state.particles[i].z + 0.003f, state.particles[i].y);
			// Types 0 and 1 are smoke with alpha ttl/12 and scale (16-ttl)/8, so ttl 8 gives scale
			// 1 and alpha about 0.67. Other types are sparks with scale 3-ttl.
			if(state.particles[i].type<=1) {
				if(color) {
					if(state.particles[i].type==0) 
						gl.glColor4f(0.7f, 0.3f, 0.3f, state.particles[i].ttl/12);
					else {
						gl.glColor4f(1, 1, 1, state.particles[i].ttl/12);
					}
				}
				float p = (16 - state.particles[i].ttl)/8;
				gl.glScalef(p, p, p);
				gl.glRotatef(-45,1.f, 0, 0);
				gl.glRotatef(-state.particles[i].ttl*10,0.0f, 1.0f, 0);
				state.drawObject(gl, "smoke2", color);
			} else {
				if(color)
					gl.glColor4f(1, 0.7f, 0.3f, 1);
				float p = (3 - state.particles[i].ttl)/1;
				gl.glScalef(p, p, p);
				state.drawObject(gl, "spark", color);
			}
			gl.glPopMatrix();
		}
		// Rain and snow use additive blending.
		gl.glBlendFunc(GL10.GL_ONE,
                GL10.GL_ONE);
		if(color) {
			if(state.rainy) {
				gl.glColor4f(0, 0, 0.7f, 1);
				float chances = 40;
				if(state.snow) chances = 180;
				if(state.snow) gl.glColor4f(1, 1, 1, 1);
				// A 10×10 grid of drops spaced 0.02 apart is snapped to multiples of step, so the
				// drops stay fixed in the world as the player moves. For example, player.x 0.135
				// gives a base of 0.12. k gives each drop its own phase, and each drop falls
				// through a 0.3 band. Snow uses 180 instead of 40, so it falls more slowly.
				for(int i=0;i<10;i++) {
					for(int j=0;j<10;j++) {
						float step = 0.02f;
						float a = i*step;
						a+=state.player.x - state.player.x%step;
						float b = j*step;
						b+=state.player.y - state.player.y%step;
						float k = (float) 
						(Math.sin(a*1000)+
						Math.cos(b*1000));
						gl.glPushMatrix();
						gl.glTranslatef(a-0.05f, 0.3f-(animation/chances+k)/5%0.3f, b-0.05f);
						gl.glRotatef(90,0, 1.f, 0);
						if(state.snow) {
							gl.glRotatef(20, 0, 1, 0);
							gl.glRotatef(45, 0, 0, 1);
							gl.glRotatef(k*100+45, 1, 0, 0);
							gl.glScalef(0.0005f, 0.0005f, 0.0005f);
						} else
							gl.glScalef(0.0002f, 0.003f, 0.0002f);
						state.drawObject(gl, "plane", true);
						gl.glPopMatrix();
					}
				}
			}	
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
				// Each skid segment is a plane at its midpoint, raised 0.0001, and turned by atan2
				// of its direction converted to degrees (57.2958 per radian).
				gl.glColor4f(0, 0, 0, 1);
				if(color) {
					for(int i=0;i<state.skidmarks.length;i++) {
						if(state.skidmarks[i]==null) continue;
						XYZ skid = state.skidmarks[i];
						gl.glPushMatrix();
						gl.glTranslatef((skid.x+skid.x1)/2, skid.z + 0.0001f, (skid.y+skid.y1)/2);
						gl.glRotatef(-(float) Math.atan2(skid.y1-skid.y, skid.x1-skid.x)*57.2958f, 0.f, 1.f, 0.f);
						gl.glRotatef(90, 0, 0, 1);
						gl.glScalef(0.0005f, .005f, 0.0005f);
						state.drawObject(gl, "plane", true);
						gl.glPopMatrix();
					}
				}
		// Restores the alpha blend function for whatever draws next.
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
		if(color) gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}
	
}
