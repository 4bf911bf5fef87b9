/*
 * A moving point whose position and size advance by their deltas on each update while ttl falls.
 */
package data;

public class Particle {

	public float x, y, z, dx, dy, dz, ttl, delay, size, dsize;
	public int type = 0;
	
	public Particle(float x, float y, float z, float size, float ttl, float delay)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.size = size;
		this.ttl = ttl;
		this.delay = delay;
	}

	public void update() {
	
		if (delay > 0)
		{
			// Any positive delay skips exactly one update, whatever its value.
			delay = -1.0f;
		}
		else
		{
			x += dx;
			y += dy;
			z += dz;
			
			size += dsize;
			
			ttl -= 0.1f;
		}
	}
}
