/*
 * Holds a point with either two angles or a second point, depending on which constructor filled
 * it.
 */
package data;

public class XYZ {

	public float x, y, z, angx, angy;
	public float x1, y1, z1;

	public XYZ(float x, float y, float z, float angx, float angy) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.angx = angx;
		this.angy = angy;
	}
	public XYZ(float x, float y, float z, float x1, float y1, float z1) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
	}
}
