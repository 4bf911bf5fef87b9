/*
 * Holds one car's state and advances it one tick per call to update. Each tick places four wheel
 * points around the body and tests the checkpoint and finish areas to count laps. When delay % 3
 * is 0, it also tests walls and scans the ground triangles from the shared State. A per-wheel
 * spring-and-bounce model then sets the height z. Steering, drive and friction set the heading,
 * velocity and position, and particles and skidmarks are added back to State.
 */
package data;

import common.Common;

import main.State;

public class Pos {

	public float x, y, z;

	/**
	 * Height of each wheel in the suspension model; update averages the four into z.
	 */
	public double lfy, rfy, lry, rry;;

	/**
	 * In degrees, where 0 points along +y, since motion uses sin for x and cos for y.
	 */
	public float ang;// Angle of car.

	public float camang = 0.0f;
	public float camx, camy;
	/**
	 * Corners of the last collision polygon that held a wheel point, copied during the wall test.
	 */
	public float tx1, ty1, tz1;
	public float tx2, ty2, tz2;
	public float tx3, ty3, tz3;

	public int lap = 0;

	public int car = 0;

	/**
	 * Shortest lap in update calls; 0 means no lap has been finished yet.
	 */
	public long besttime = 0;

	/**
	 * Set to fulltime when a lap is completed.
	 */
	public long splittime = 0;
	/**
	 * Counted in calls to update, not clock time.
	 */
	public long laptime = 0;
	public long fulltime = 0;
	public long finishtime = 0;

	public int position = 0;

	/**
	 * Calls of update left to show the split; set to 180 on each lap.
	 */
	public int showsplittime = 0;
	public int splittimediff = 0;
	public int finallap = 0;

	/**
	 * True from entering the checkpoint area until the finish area is reached.
	 */
	public boolean checkpoint = false;

	public int current_path_i = 0;

	public int total_path_i = 0;

	public float health = 100.0f;
	public boolean collision = false;

	public float gotorandx = 0.0f, gotorandy = 0.0f;

	public int anim = 0;

	public int id = 0;

	public int status = 0;

	public float speed = 0.0f;

	public boolean destroyed = false;

	public float maxacc = 1.25f;

	public boolean finished = false;

	/**
	 * Surface type under each wheel from the last ground scan, or -1 over no triangle; these feed
	 * the grip sum.
	 */
	public short p1 = -1, p2 = -1, p3 = -1, p4 = -1;

	public float accelerometerang = 0;

	/**
	 * Cooldowns that drop by 0.1 per tick and are restarted at 6 and 2.
	 */
	public float screechsound = 0.0f;
	public float thumpsound = 0.0f;

	/**
	 * air is set when the rear wheels are off the ground; slip is set when a wheel's triangle has
	 * centroid u above 0.9.
	 */
	public boolean air = false;
	public boolean slip = false;

	public float lastz;
	public float dec;

	public boolean acceleration, breaking, turnleft, turnright;

	/**
	 * Velocity per tick in x and y.
	 */
	public float dx, dy, dz;
	public float turning;
	public float rotate;
	public float acc;
	public float angx, dangx;
	public float angy, dangy;

	/**
	 * Vertical velocity of each wheel height.
	 */
	public double lfvel, rfvel, lrvel, rrvel;

	public double pitch;
	public double roll;

	/**
	 * Argument order is x, z, y: the second value becomes the height z and every wheel's starting
	 * height, and the third becomes y.
	 */
	public Pos(float x, float z, float y, float ang, int id) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.lfy = z;
		this.rfy = z;
		this.lry = z;
		this.rry = z;
		this.ang = ang;
		dec = 1.4f;
		this.id = id;
		laptime = 0;
	}

	/**
	 * Leaves z, the wheel heights and id at 0.
	 */
	public Pos(float x, float y, int ang) {
		this.x = x;
		this.y = y;
		this.ang = ang;
		dec = 1.4f;
		laptime = 0;
	}

	/**
	 * Wheel ground points: x and y come from the heading, and z is the ground height found under
	 * that wheel.
	 */
	public double lfpos_x, lfpos_y, lfpos_z;
	public double lrpos_x, lrpos_y, lrpos_z;
	public double rfpos_x, rfpos_y, rfpos_z;
	public double rrpos_x, rrpos_y, rrpos_z;

	/**
	 * Skidmark start points, stored every fifth anim tick.
	 */
	public float skidlx, skidly, skidlz;
	public float skidrx, skidry, skidrz;

	public void move() {

	}

	/**
	 * delay only picks the phase: walls and ground are scanned when delay % 3 is 0. On other
	 * ticks, p1 to p4, slip and the wheel ground heights keep their last values.
	 */
	public void update(State state, int delay) {
		// Timers advance before the null-track check, so they run even without a track.
		laptime++;
		fulltime++;
		if(state.track == null) return;
		if (screechsound > 0)
			screechsound -= 0.10f;
		if (thumpsound > 0)
			thumpsound -= 0.10f;

		if (showsplittime > 0)
			showsplittime--;

		anim++;

		// Calculate wheel positions.
		lfpos_x = x + (Math.sin((ang + 30) * Math.PI / 180) * 0.007f);
		// All four wheel points lie 0.007 from the centre. The fronts sit 30 degrees either side
		// of the heading, and the rears sit 35 degrees either side of straight back. For ang 0 the
		// left front is at x+0.0035, y+0.0061.
		lfpos_y = y + (Math.cos((ang + 30) * Math.PI / 180) * 0.007f);

		rfpos_x = x + (Math.sin((ang - 30) * Math.PI / 180) * 0.007f);
		rfpos_y = y + (Math.cos((ang - 30) * Math.PI / 180) * 0.007f);

		lrpos_x = x + (Math.sin((ang - 35 - 180) * Math.PI / 180) * 0.007f);
		lrpos_y = y + (Math.cos((ang - 35 - 180) * Math.PI / 180) * 0.007f);

		rrpos_x = x + (Math.sin((ang + 35 - 180) * Math.PI / 180) * 0.007f);
		rrpos_y = y + (Math.cos((ang + 35 - 180) * Math.PI / 180) * 0.007f);

		// Only set again in phase 0, so it reads false on the other two ticks.
		collision = false;

		// Detect check points here.
		if (!checkpoint) {

			// Check collision against checkpoint area, set checkpoint to true
			// when passed.
			if (Common.pointInsidePolygon(lfpos_x, lfpos_y,
					state.track.checkpoint[0], state.track.checkpoint[1],
					state.track.checkpoint[2], state.track.checkpoint[3],
					state.track.checkpoint[4], state.track.checkpoint[5])
					|| Common.pointInsidePolygon(lfpos_x, lfpos_y,
							state.track.checkpoint[0],state.track.checkpoint[1],

							state.track.checkpoint[4],state.track.checkpoint[5],


							state.track.checkpoint[6],state.track.checkpoint[7])) {
				// We collided agianst the checkpoint triangle.

				checkpoint = true;// Hit check point area.
			}

		} else {

			// Check collision against finish area, set checkpoint to false
			// again when passed finish line. Also update lap count by 1.
			if (Common.pointInsidePolygon(lfpos_x, lfpos_y,
					state.track.finish[0], state.track.finish[1],
					state.track.finish[2], state.track.finish[3],
					state.track.finish[4], state.track.finish[5])
					|| Common.pointInsidePolygon(lfpos_x, lfpos_y,
							state.track.finish[0],state.track.finish[1],

							state.track.finish[4],state.track.finish[5],


							state.track.finish[6],state.track.finish[7])) {
				// We collided agianst the finish triangle.
				checkpoint = false;// Passed finish area completely, scored!
				// A lap counts only after the checkpoint area was entered since the last finish.
				// Each area is tested as two triangles on corners 0-1-2 and 0-2-3, each corner an
				// x,y pair, using the left front point alone.
				lap++;

				// Update fastest best lap time.
				if (besttime == 0 || laptime < besttime) {
					// Because 0 means no best yet, the first completed lap is always taken.
					besttime = laptime;
				}

				splittime = fulltime;
				showsplittime = 180;

				// Set current path index to 0.
				current_path_i = 0;

				// Reset lap time.
				laptime = 0;

			}

		}

		// Ties the heavy scans to every third delay value.
		int phase = delay % 3;
		if (phase == 0) {

			// A polygon counts as a wall only when a wheel point is inside its xy area and one
			// corner height lies within 0.02 of z. The loop stops at the first wall.
			for (int j = 0; j < state.collision_i; j++) {
				Polygon coll = state.collision[j];
				float cz1 = coll.z1;
				float cz2 = coll.z2;
				float cz3 = coll.z3;

				float px = x;
				float py = y;
				float pz = z;

				// Check if wheels are inside this polygon on xy plane.
				if (Common.pointInsidePolygon(lfpos_x, lfpos_y,
						coll.x1, coll.y1, coll.x2, coll.y2, coll.x3, coll.y3)
						|| Common.pointInsidePolygon(rfpos_x, rfpos_y,
								coll.x1, coll.y1, coll.x2, coll.y2,
								coll.x3, coll.y3)
						|| Common.pointInsidePolygon(lrpos_x, lrpos_y,
								coll.x1, coll.y1, coll.x2, coll.y2,
								coll.x3, coll.y3)
						|| Common.pointInsidePolygon(rrpos_x, rrpos_y,
								coll.x1, coll.y1, coll.x2, coll.y2,
								coll.x3, coll.y3)) {

					// Recorded for any polygon a wheel is over, even when the height test below
					// does not treat it as a wall.
					tx1 = coll.x1;
					tx2 = coll.x2;
					tx3 = coll.x3;

					tz1 = coll.z1;
					tz2 = coll.z2;
					tz3 = coll.z3;

					ty1 = coll.y1;
					ty2 = coll.y2;
					ty3 = coll.y3;

					collision = true;

					// We are driving against a wall.
					if (Math.abs(pz - cz1) < 0.02f
							|| Math.abs(pz - cz2) < 0.02f
							|| Math.abs(pz - cz3) < 0.02f) {

						// Linear search of state.path, stored as x,y pairs, for the point nearest
						// the car centre.
						float closestdist = 99999.0f;
						float closestpointx = 0, closestpointy = 0, closestpointz = 0;

						// Find the correct vector to go to closest point.
						for (int i = 0; i < state.path_i; i++) {
							float ppx = state.path[i * 2];// Get x from vector
															// array.
							float ppy = state.path[i * 2 + 1];// Get y from vector
															// array.

							// Compute distance from player to ppx, ppy.
							float dist = (float) Common.distanceEuclidean(px,
									py, ppx, ppy);
							if (dist < closestdist) {
								closestdist = dist;
								closestpointx = ppx;
								closestpointy = ppy;
							}
						}

						// Skipped when path_i is 0, which leaves the velocity unchanged.
						if (closestdist < 99999.0f) {

							// Set direction to correct path direction.
							closestpointx -= px;
							closestpointy -= py;
							// Heading toward the nearest path point. 57.2958 converts radians to
							// degrees, and negating and adding 90 makes 0 point along +y. A point
							// straight ahead in +y gives atan2 90 degrees, so angle 0.
							float angle = (float) -Math.atan2(closestpointy,
									closestpointx) * 57.2958f + 90.0f;

							// Bounce: reverse and halve the velocity, then add a 0.0005 push
							// toward the path.
							dx = -dx;// Reverse!
							dy = -dy;// Reverse!

							dx /= 2.0f;
							dy /= 2.0f;

							dx += (Math.sin(angle * Math.PI / 180.0f)
									* 0.0005f);// *
							dy += (Math.cos(angle * Math.PI / 180.0f)
									* 0.0005f);// *
							// Move away from wall.

							if (!air) {
								// Grounded wheels get upward velocity, fronts more than rears.
								lfvel = 0.002f;
								rfvel = 0.002f;
							}

							if (!air) {
								lrvel = 0.001f;
								rrvel = 0.001f;
							}

						}

						// Restart the thud sound cooldown.
						if(thumpsound <= 0.0f){
							// Only restarted once the previous thump has decayed to 0.
							thumpsound = 2.0f;
						}
						
						break;

					}

				}

			}
		}

		// Without ground triangles, the rest of update is skipped, including all movement.
		if (state.track_verticies == null) return;
		// Find the track polygons under each wheel.
		int i;
		float x1, x2, x3, y1, z1;
		float y2, y3, z2, z3;
		if (phase == 0) {
			// Cleared before each scan so each wheel takes the first matching triangle; a wheel
			// over none stays -1.
			p1 = -1;
			p2 = -1;
			p3 = -1;
			p4 = -1;
			slip = false;
			// Each triangle is 9 floats, x, height, depth per vertex. The third value pairs with
			// the car's y, so centre_y is compared with y and centre_z with z.
			for (i = 0; i < state.track_verticies.length; i += 9) {

				x1 = state.track_verticies[i];// vx1
				x2 = state.track_verticies[i + 3];// vx2
				x3 = state.track_verticies[i + 6];// vx3

				y1 = state.track_verticies[i + 1];// vy1
				y2 = state.track_verticies[i + 4];// vy2
				y3 = state.track_verticies[i + 7];// vy3
				z1 = state.track_verticies[i + 2];// vz1
				z2 = state.track_verticies[i + 5];// vz2
				z3 = state.track_verticies[i + 8];// vz3

				// track_coords must hold 6 floats for every 9 in track_verticies.
				float u1 = state.track_coords[(i / 9) * 6];
				float v1 = state.track_coords[(i / 9) * 6 + 1];

				float u2 = state.track_coords[(i / 9) * 6 + 2];
				float v2 = state.track_coords[(i / 9) * 6 + 3];

				float u3 = state.track_coords[(i / 9) * 6 + 4];
				float v3 = state.track_coords[(i / 9) * 6 + 5];

				float centre_u = (u1 + u2 + u3) / 3;
				float centre_v = (v1 + v2 + v3) / 3;

				float centre_x = (x1 + x2 + x3) / 3;
				float centre_y = (z1 + z2 + z3) / 3;
				float centre_z = (y1 + y2 + y3) / 3;

				// Surface type from the texture coordinates.
				int surface = 0;

				// Surface type comes from the centroid u and v, and later tests
				// override earlier ones. For u 0.95, v 0.7 the type goes 3, then 1, then 2. v of
				// exactly 0.2, 0.4 or 0.6 gives 0.
				if (centre_v > 0.6f) {
					surface = 3;
					if (centre_u > 0.5f && centre_v < 0.8f) {
						surface = 1;
					}
					if (centre_u > 0.9f) {
						surface = 2;
					}
				}
				if (centre_v > 0.4f && centre_v < 0.6f) {
					surface = 1;
				}
				if (centre_v > 0.2f && centre_v < 0.4f) {
					surface = 2;
				}

				// Only triangles whose centroid lies within 0.1 in x and y and 0.02 in height of
				// the car are tested.
				if (Math.abs(z - centre_z) < 0.02f && Math.abs(x - centre_x) < 0.1f && Math.abs(y - centre_y) < 0.1f) {

					// Check which wheels are inside this polygon.
					if (p1 == -1) {// lfpos
						if (Common.pointInsidePolygon(lfpos_x, lfpos_y, x1, z1, x2, z2, x3, z3)) {
							p1 = (short) surface;
							// Ground height under this wheel, used as the floor in the bounce step
							// below.
							lfpos_z = Common.getHeightOnPolygon(lfpos_x, lfpos_y, x1, z1, y1, x2, z2, y2, x3, z3, y3);
							if (centre_u > 0.9) {
								slip = true;
							}
						}
					}
					if (p2 == -1) {// rfpos
						if (Common.pointInsidePolygon(rfpos_x, rfpos_y, x1, z1, x2, z2, x3, z3)) {
							p2 = (short) surface;
							rfpos_z = Common.getHeightOnPolygon(rfpos_x, rfpos_y, x1, z1, y1, x2, z2, y2, x3, z3, y3);
							if (centre_u > 0.9) {
								slip = true;
							}
						}
					}
					if (p3 == -1) {// lrpos
						if (Common.pointInsidePolygon(lrpos_x, lrpos_y, x1, z1, x2, z2, x3, z3)) {
							p3 = (short) surface;
							lrpos_z = Common.getHeightOnPolygon(lrpos_x, lrpos_y, x1, z1, y1, x2, z2, y2, x3, z3, y3);
							if (centre_u > 0.9) {
								slip = true;
							}
						}
					}
					if (p4 == -1) {// rrpos
						if (Common.pointInsidePolygon(rrpos_x, rrpos_y, x1, z1, x2, z2, x3, z3)) {
							p4 = (short) surface;
							rrpos_z = Common.getHeightOnPolygon(rrpos_x, rrpos_y, x1, z1, y1, x2, z2, y2, x3, z3, y3);
							if (centre_u > 0.9) {
								slip = true;
							}

						}
					}
				}

			}

		}

		// Rear wheels are close to the ground.
		if (lry - 0.005f < lrpos_z && rry - 0.005f < rrpos_z) {

			// Grounded means both rear wheels are within 0.005 of their ground. If no wheel is
			// over a triangle, the throttle is capped at 2.
			if (p1 == -1 && p2 == -1 && p3 == -1 && p4 == -1) {
				// Limit acceleration off the track.
				if (acc > 2.0f)
					acc = 2.0f;
			} else {

				float rearx = (float) (lrpos_x + rrpos_x) / 2.0f;
				float reary = (float) (lrpos_y + rrpos_y) / 2.0f;

				// Half the sum of the four surface types, where a wheel over nothing adds -1. Four
				// wheels on type 3 give 6, four on type 1 give 2, and three on type 1 with one off
				// give 1.
				float grip = (p1 + p2 + p3 + p4) / 2.0f;

				if (acc > grip) {
					acc = grip;
				}

				// Low grip under power throws a particle every fifth tick, with last argument 1 on
				// snow and 0 otherwise.
				if (grip < 5 && acc > 1) {
					if (anim % 5 == 0) {

						if (state.snow) {
							state.createParticle(rearx, reary, z, 1, 12, 1);
						} else
							state.createParticle(rearx, reary, z, 1, 12, 0);
					}

				} else if (anim % 5 == 0 && acc > 1) {

					// Travel direction as a heading; a gap over 35 degrees from ang counts as a
					// slide.
					float angle = (float) -Math.atan2(dy, dx) * 57.2958f + 90.0f;

					if (Math.abs((double) angle - ang) > 35) {
						state.createParticle(rearx, reary, z, 1, 12, 1);
						// Skidmarks only on surface type 3.
						if (p3 == 3) {
							// The mark joins the side point stored up to five ticks earlier to the
							// current one, because the stored points are refreshed only after this
							// step.
							state.createSkidmark(
									(float) (x + Math.sin((ang + 90) * Math.PI / 180)
											* 0.0035f),
									(float) (y + Math.cos((ang + 90) * Math.PI / 180)
											* 0.0035f),
									z,
									skidlx, skidly, skidlz);
						}
						if (p4 == 3) {
							state.createSkidmark(
									(float) (x + Math.sin((ang - 90) * Math.PI / 180)
											* 0.0035f),
									(float) (y + Math.cos((ang - 90) * Math.PI / 180)
											* 0.0035f),
									z,
									skidrx, skidry, skidrz);
							// Only the right rear wheel starts the screech.
							if (screechsound <= 0.0f) {
								screechsound = 6.0f;
							}
						}

					}
				}
			}
			air = false;// We are still in control of our car.
		} else {
			air = true;// We are flying! HUH.
		}

		// Remember wheel positions as skidmark start points.
		if (anim % 5 == 0) {
			// Points 0.0035 to each side of the centre, at right angles to the heading.
			skidlx = (float) (x + Math.sin((ang + 90) * Math.PI / 180) * 0.0035f);
			skidly = (float) (y + Math.cos((ang + 90) * Math.PI / 180) * 0.0035f);
			skidlz = z;
			skidrx = (float) (x + Math.sin((ang - 90) * Math.PI / 180) * 0.0035f);
			skidry = (float) (y + Math.cos((ang - 90) * Math.PI / 180) * 0.0035f);
			skidrz = z;
		}

		// Gravity: each wheel loses 0.00005 of upward velocity per tick.
		double lf = 0.00005;
		double rf = 0.00005;
		double lr = 0.00005;
		double rr = 0.00005;

		lfvel -= lf;
		rfvel -= rf;
		lrvel -= lr;
		rrvel -= rr;

		lfy += lfvel;
		rfy += rfvel;
		lry += lrvel;
		rry += rrvel;

		// Check if wheel are below ground.
		if (lfy < lfpos_z) {
			double bounch = 2.8;

			// A wheel below its ground is lifted onto it, and a downward velocity is flipped and
			// divided by 2.8, so -0.0028 becomes 0.001.
			lfy = lfpos_z;
			if (lfvel < 0) {
				lfvel = -lfvel / bounch;
			}
		}

		if (rfy < rfpos_z) {
			double bounch = 2.8;

			rfy = rfpos_z;
			if (rfvel < 0) {
				rfvel = -rfvel / bounch;
			}
		}

		if (lry < lrpos_z) {
			double bounch = 2.8;

			lry = lrpos_z;
			if (lrvel < 0) {
				lrvel = -lrvel / bounch;
			}
		}

		if (rry < rrpos_z) {
			double bounch = 2.8;

			rry = rrpos_z;
			if (rrvel < 0) {
				rrvel = -rrvel / bounch;
			}
		}

		z = (float) (lfy + rfy + lry + rry) / 4.0f;

		// When z rose by more than 0.0005 since last tick, each rising wheel takes that rise
		// divided by 1.05 as its velocity.
		float falvel = z - lastz;
		if (falvel > 0.0005f) {
			if (lfvel > 0) {
				lfvel = falvel / 1.05f;
			}
			if (rfvel > 0) {
				rfvel = falvel / 1.05f;
			}
			if (lrvel > 0) {
				lrvel = falvel / 1.05f;
			}
			if (rrvel > 0) {
				rrvel = falvel / 1.05f;
			}
		}

		// Check pitch.
		pitch = Math.atan2(((lfy + rfy) / 2) - ((lry + rry) / 2), 0.014f) * 57.2958;
		// Check roll.
		roll = Math.atan2(((rfy + rry) / 2) - ((lfy + lry) / 2), 0.014f) * 57.2958;

		// Pitch and roll above give degrees over a run of 0.014: a front 0.014 higher than the
		// rear gives 45. Steering needs front wheels within 0.005 of the ground, adding 325 each.
		// The sign flips when acc is negative, so steering reverses when backing.
		float front_grip = 0.0f;
		if (lfy < lfpos_z + 0.005f) {
			front_grip = 325.0f;
		} else {
			front_grip = 0.0f;
		}

		if (rfy < rfpos_z + 0.005f) {
			front_grip += 325.0f;
		}

		if (acc < 0) {
			front_grip = -front_grip;
		}

		float handling = 10.0f;
		float movturn = 1.0f;
		// Rotate!
		float frontsideforce = 1.0f;

		// Turn rate grows with |dx|+|dy|, scaled by 1.3, and by 1.3 again below 0.5, so a car at
		// rest does not turn.
		double dv = (Math.abs(dx) + Math.abs(dy)) * 1.3;
		if (dv < 0.5f) {
			dv *= 1.3f;
		}

		// rotate decays each tick and steering adds to it. Pressing both sides adds nothing, and
		// either side alone divides acc by 1.1.
		rotate /= 1.075f;
		if (turnleft && !turnright) {
			acc /= 1.1;
			turning += movturn;
			rotate += (dv * (front_grip * frontsideforce) / handling);
		}
		if (turnright && !turnleft) {
			acc /= 1.1;
			turning -= movturn;
			rotate -= (dv * (front_grip * frontsideforce) / handling);
		}

		// Calculate rotation.
		ang += rotate;
		// One wrap step into -90..270: 275 becomes -85.
		if (ang < -90) {
			ang += 360;
		}
		if (ang > 270) {
			ang -= 360;
		}

		// Calculate turning wheels.
		turning /= 1.1;

		// Resistance and tires.
		float power = 0;
		if (air) {
			power = 0;
		} else {
			power = 0.000065f;
		}

		// acc is divided by dec, 1.4, every tick.
		acc /= dec;

		// Push along the heading: with acc 2, power*acc/4 is 0.0000325. In the air, power is 0.
		dx = (float) (dx + Math.sin((ang + 0) * Math.PI / 180) * power * acc / 4);
		dy = (float) (dy + Math.cos((ang + 0) * Math.PI / 180) * power * acc / 4);

		// Move body at this angle.
		float travel = Math.abs(dx) + Math.abs(dy);
		// Above 0.01 per tick, the step is scaled by travel minus falvel/travel.
		if (travel > 0.01) {
			travel = travel - (falvel / travel);
			x += dx * travel;
			y += dy * travel;
		} else {
			x += dx;
			y += dy;
		}

		// Friction divides velocity by 1.025, or by 1.015 when slipping; there is none in the air.
		if (slip && !air) {
			dx /= 1.015f;
			dy /= 1.015f;
		} else if (!air) {
			// Gradually slow down car.
			dx /= 1.025f;
			dy /= 1.025f;
		}

		// Adds distance when acc is positive and subtracts it otherwise.
		if (acc > 0) {
			speed += Math.abs(dx) + Math.abs(dy);
		} else {
			speed -= Math.abs(dx) + Math.abs(dy);
		}

		// Kept so the next tick can measure the rise of z.
		lastz = z;

		// The camera offset gets the same push as the velocity and decays by 1.05 per tick.
		camx = (float) (camx + Math.sin((ang + 0) * Math.PI / 180) * power * acc / 4);
		camy = (float) (camy + Math.cos((ang + 0) * Math.PI / 180) * power * acc / 4);

		camx /= 1.05f;
		camy /= 1.05f;

		// Calculate camera angle from the movement direction.
		camang = (float) -Math.atan2(dy, dx) * 57.2958f + 90.0f;

	}
}
