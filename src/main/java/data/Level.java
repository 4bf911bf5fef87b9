/*
 * Base level holding a tile grid, title, animation value and State. init only logs, renderScene
 * draws nothing, and both conditions always return false.
 */
package data;

import javax.microedition.khronos.opengles.GL10;

import main.State;

public class Level {
	public byte[][] tiles;
	public String title="";
	public float animation=0;
	public State state;
	
	public Level(State state) {
		this.state = state;
	}

	public void init() {
		System.out.println("Create players");

	}

	public void renderScene(GL10 gl, boolean drawAnim) {
	}

	public boolean victoryCondition() {
		return false;
	}

	public boolean defeatCondition() {
		return false;
	}
}
