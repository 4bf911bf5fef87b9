/*
 * A triangle of three corners whose constructor takes each corner as x, z, y.
 */
package data;

public class Polygon {

	public float x1, y1, z1, x2, y2, z2, x3, y3, z3;
	
	public Polygon(float x1, float z1, float y1, float x2, float z2, float y2, float x3, float z3, float y3)
	{
		this.x1 = x1;
		this.x2 = x2;
		this.x3 = x3;
		this.y1 = y1;
		this.y2 = y2;
		this.y3 = y3;
		this.z1 = z1;
		this.z2 = z2;
		this.z3 = z3;
	}
}
