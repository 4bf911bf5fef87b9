/*
 * Plane geometry helpers for triangles and four-cornered footprints. collision reports overlap
 * when any corner of the first Pos lies inside the second Pos, whose corners are split into
 * triangles lf-rf-lr and rf-lr-rr and checked with pointInsidePolygon. distanceEuclidean gives the
 * straight-line distance for int or float points. getHeightOnPolygon interpolates corner heights
 * across a triangle.
 */
package common;

import data.Pos;

public class Common {
	
	/**
	 * The test runs in one direction only: it returns true on the first of eight point-in-triangle
	 * hits and false when none succeeds, even if car's corners lie inside old_car.
	 */
	public static boolean collision(Pos old_car,Pos car){
		
		if(pointInsidePolygon(old_car.lfpos_x,old_car.lfpos_y,car.lfpos_x,car.lfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.lfpos_x,old_car.lfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y,car.rrpos_x,car.rrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.rfpos_x,old_car.rfpos_y,car.lfpos_x,car.lfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.rfpos_x,old_car.rfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y,car.rrpos_x,car.rrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.lrpos_x,old_car.lrpos_y,car.lfpos_x,car.lfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.lrpos_x,old_car.lrpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y,car.rrpos_x,car.rrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.rrpos_x,old_car.rrpos_y,car.lfpos_x,car.lfpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y)){
			return true;
		}
		
		if(pointInsidePolygon(old_car.rrpos_x,old_car.rrpos_y,car.rfpos_x,car.rfpos_y,car.lrpos_x,car.lrpos_y,car.rrpos_x,car.rrpos_y)){
			return true;
		}
		
		return false;
	}

	public static double distanceEuclidean(int s1_x,int s1_y,int s2_x,int s2_y){
		double x = Math.pow(s1_x-s2_x, 2);
		double y = Math.pow(s1_y-s2_y, 2);
		
		return Math.pow(x+y, 0.5);
		
	}
	
	public static double distanceEuclidean(float s1_x,float s1_y,float s2_x,float s2_y){
		double x = Math.pow(s1_x-s2_x, 2);
		double y = Math.pow(s1_y-s2_y, 2);
		
		return Math.pow(x+y, 0.5);
		
	}

	/**
	 * l1 and l2 are the barycentric weights of vertices 1 and 2 over a shared denominator, and l3
	 * takes the remainder. At (x1,y1), l1 is 1 and l2 is 0, so the result is h1. Collinear corners
	 * make the denominator zero.
	 */
	public static double getHeightOnPolygon(double px,double py,double x1,double y1,double h1,double x2,double y2,double h2,double x3,double y3,double h3){
		
		  double l1 = ((y2 - y3)*(px - x3) + (x3 - x2)*(py - y3)) /
		          ((y2 - y3)*(x1 - x3) + (x3 - x2)*(y1 - y3));
		  double l2 = ((y3 - y1)*(px - x3) + (x1 - x3)*(py - y3)) / 
		          ((y2 - y3)*(x1 - x3) + (x3 - x2)*(y1 - y3));
		  double l3 = 1 - l1 - l2;
		  
		  return l1*h1 + l2*h2 + l3*h3;
		  
	  }
	
	public static boolean pointInsidePolygon(double x,double y,double polyx1,double polyy1,double polyx2,double polyy2,double polyx3,double polyy3){

		// Push the corners slightly away from the point so points on an edge count as inside
		polyx1 = polyx1<x?polyx1-0.001F:polyx1+0.001F;
		polyx2 = polyx2<x?polyx2-0.001F:polyx2+0.001F;
		polyx3 = polyx3<x?polyx3-0.001F:polyx3+0.001F;
		
		polyy1 = polyy1<y?polyy1-0.001F:polyy1+0.001F;
		polyy2 = polyy2<y?polyy2-0.001F:polyy2+0.001F;
		polyy3 = polyy3<y?polyy3-0.001F:polyy3+0.001F;
		
    // The point is inside when it lies on the same side of all three edges
    double  edge12 = (polyx2-polyx1)*(y-polyy1) - (polyy2-polyy1)*(x-polyx1);
    double  edge13 = (polyx3-polyx1)*(y-polyy1) - (polyy3-polyy1)*(x-polyx1);
    double  edge23 = (polyx3-polyx2)*(y-polyy2) - (polyy3-polyy2)*(x-polyx2);
    
    boolean result12 = edge12 > 0;
    boolean result13 = edge13 > 0;
    boolean result23 = edge23 > 0;
 
    // Edge 1-3 is traced against the winding of edges 1-2 and 2-3, so a point is inside when
    // edge13's sign differs from edge12's and edge23's sign matches it. For corners
    // (0,0),(1,0),(0,1) and the point (0.25,0.25), edge12 and edge23 are positive and edge13 is
    // negative, giving true.
    if (result13 == result12) {
        return false;
    }
    return result23 == result12;
}
	
}
