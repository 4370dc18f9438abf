package animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * A particle for ParticleSystem.<br>
 * It is the actual 3D object used. 
 *
 */
public class Particle{
	
	/**
	 * Offset from the parent sprite, recomputed from age on every update.
	 */
	public SimpleVector position = new SimpleVector();
	public SimpleVector direction = new SimpleVector();
	public SimpleVector spinAxis = new SimpleVector();
	public float spinRate, spinAngle, scale = 1.0f, scaleRate, alpha = 16.0f, alphaRate = 0.0f, speed;
	public int lifetime, age;
	public Object3D object;
	public boolean dead = false;

}
