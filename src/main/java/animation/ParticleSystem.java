package animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Random;

/**
 * A very simple particle system.
 *
 */
public class ParticleSystem implements Transformable {
	/**
	 * Template quad and parent of every particle clone; addToWorld() hides it.
	 */
	private Object3D sprite;
	private boolean active, addedToWorld;
	private Particle[] particles;
	private AnimationListener listener;
	private String texture;
	private float size, minPitch, maxPitch, maxYaw, minSpin, maxSpin, startSize, endSize, startAlpha, endAlpha;
	public float minSpeed, maxSpeed;
	private int time, minLife, maxLife;
	/** Scale with a ratio between startSize and endSize. */
	public boolean scaling;
	/** Rotate (spin around random axises) with random velocity. */
	public boolean rotating;
	/**
	 * Create a new ParticleSystem.
	 * 
	 * @param numParticles Number of particles.
	 * @param size Size of every sprite.
	 * @param textureMapName Name of texture for particles.
	 */
	public ParticleSystem(int numParticles, float size, String textureMapName){
		time=0;
		startAlpha = 255;
		endAlpha = 0;
		startSize = 3f;
		endSize = 0.2f;
		scaling = true;
		rotating = false;
		minLife = 500;
		maxLife = 1000;
		minSpeed = 0.0009f;
		maxSpeed = 0.009f;		
		maxYaw = (float)Math.PI*2;
		minPitch = -(float)Math.PI;
		maxPitch = (float)Math.PI;		
		minSpin = 0.1f;
		maxSpin = 1f;
		this.size = size;
		texture = textureMapName;
		active = true;
		addedToWorld=false;
		buildSprite();
		// Each particle draws its own clone of the quad; as children the clones follow
		// setPosition() on the parent.
		particles = new Particle[numParticles];
		for(int i=0;i<numParticles;i++){
			particles[i] = new Particle();
			// Create a clone of the sprite for the particle
			particles[i].object = sprite.cloneObject();
			particles[i].object.build();
			// Add clone to sprite
			sprite.addChild(particles[i].object);
		}
	}
		
	/**
	 * Applies all transforms in particles.
	 */
	private void applyTransforms(){
		for(Particle p: particles){
			if(p.dead){
				p.object.setVisibility(false);
				continue;
			}
			p.object.clearTranslation();
			p.object.translate(p.position);
			if(rotating){
				p.object.clearRotation();
				p.object.rotateAxis(p.spinAxis, p.spinAngle);
			}
			if(scaling){
				p.object.setScale(p.scale);
			}
			// Keeps negative values out of setTransparency; with the defaults alpha falls from 255
			// to 0 at age equal to a particle's lifetime.
			if(p.alpha>=0){
				p.object.setTransparency((int)p.alpha);
			}
		}
	}
	
	/**
	 * Create the visual representation.
	 */
	private void buildSprite(){
		// Quad of edge size centred on the origin in the z=0 plane; culling is off so both faces
		// show.
		float hsize = size/2f;
		float[] points = {
			-hsize,-hsize,0,
			-hsize,hsize,0,
			hsize,hsize,0,
			hsize,-hsize,0,
		};
		float[] uvs = {
			0,0,
			0,1,
			1,1,
			1,0
		};
		// Two triangles, 0-1-2 and 0-2-3.
		int[] clusters = {0,1,2,0,2,3};
		sprite = new Object3D(points,uvs,clusters, 0);
		sprite.setTexture(texture);
		sprite.setCulling(false);
		sprite.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		sprite.setBillboarding(true);
		sprite.setTransparencyMode(Object3D.TRANSPARENCY_MODE_DEFAULT);
		sprite.build();
	}

	
	/**
	 * Getter for the visual representation of this system.
	 * 
	 * @return Parent sprite of all particles.
	 */
	public Object3D getSprite(){
		return sprite;
	}
	
	/**
	 * Set a new range for particle speed.<br>
	 * Defaults: 0.0009 - 0.009<br>
	 * 
	 * @param min Minimum starting speed of particle.
	 * @param max Maximum speed of particle.
	 */
	public void setSpeedRange(float min, float max){
		this.minSpeed = min;
		this.maxSpeed = max;
	}
	
	/**
	 * Not supported by a particle system; does nothing.
	 * 
	 * @param x amout to move in x-axis.
	 * @param y amout to move in y-axis.
	 * @param z amout to move in z-axis.
	 */
	@Override
	public void translate(float x, float y, float z) {	
	}

	/**
	 * Not supported by a particle system; does nothing.
	 * 
	 * @param deg Amount to rotate.
	 * @param x x-coordinate of rotation.
	 * @param y y-coordinate of rotation.
	 * @param z z-coordinate of rotation.
	 */
	@Override
	public void rotate(float deg, float x, float y, float z) {

	}

	/**
	 * Update animation.
	 * 
	 * @param ms Milliseconds since last update call.
	 */
	@Override
	public void update(int ms) {
		if(!active){
			return;
		}
		time += ms;
		// The whole system stops once total time passes maxLife. Lifetimes stay below maxLife, so
		// each particle has died by then and is hidden. The listener fires once.
		if(time>maxLife){
			active = false;
			setVisible(false);
			if(listener!=null){
				listener.onFinished(this);
			}
			return;
		}
		for(Particle p: particles){
			if(!p.dead){
				p.age+=ms;
				if(p.age>p.lifetime){
					p.dead = true;
				} else {
					// Recomputed from age, not accumulated: speed 0.009 at age 500 puts a particle
					// 4.5 units along its unit direction.
					p.position.x = p.age*p.direction.x*p.speed;
					p.position.y = p.age*p.direction.y*p.speed;
					p.position.z = p.age*p.direction.z*p.speed;
					if(rotating){
						p.spinAngle = p.spinRate*p.age;
					}
					if(scaling){
						// Linear from startSize to endSize: lifetime 800 gives a rate of
						// (0.2-3)/800 = -0.0035, so scale is 1.6 at 400 ms.
						p.scale = startSize+p.scaleRate*p.age;
					}
					p.alpha = startAlpha+p.alphaRate*p.age;
				}
			}
		}
		applyTransforms();
	}

	/**
	 * Adds the ParticleSystem to World in 3D.
	 * 
	 * @param w World where to add.
	 */
	public void addToWorld(World w) {
		sprite.setVisibility(false);
		// Hiding runs on every call; the guard keeps objects from being added twice.
		if(addedToWorld){
			return;
		}
		w.addObject(sprite);
		for(Particle p: particles){
			w.addObject(p.object);
		}
		addedToWorld = true;
	}

	/**
	 * Set the visibility of this system.
	 * 
	 * @param b Visibility.
	 */
	@Override
	public void setVisible(boolean b) {
		for(Particle p: particles){
			p.object.setVisibility(b);
		}
	}


	/**
	 * Set random values for particles.
	 */
	public void randomize() {
		Random rand = new Random();
		for(Particle p: particles){
			float yaw = maxYaw*rand.nextFloat();
			// Pitch in [-π, π) and yaw in [0, 2π); scaling the horizontal part by cos(pitch) keeps
			// the direction at unit length.
			float pitch = minPitch+(maxPitch-minPitch)*rand.nextFloat();						
			float xz = (float)Math.cos(pitch);
			p.direction.y = (float)Math.sin(pitch);
			p.direction.x = xz*(float)Math.sin(yaw);
			p.direction.z = xz*(float)Math.cos(yaw);
			p.speed = minSpeed+(maxSpeed-minSpeed)*rand.nextFloat();
			// Requires maxLife > minLife or nextInt throws IllegalArgumentException; the defaults
			// give 500 to 999 ms.
			p.lifetime = minLife+rand.nextInt(maxLife-minLife);
			if(rotating){
				yaw = rand.nextFloat()*((float)Math.PI*2);
				pitch = rand.nextFloat()*((float)Math.PI);						
				xz = (float)Math.cos(pitch);
				p.spinAxis.y = (float)Math.sin(pitch);
				p.spinAxis.x = xz*(float)Math.sin(yaw);
				p.spinAxis.z = xz*(float)Math.cos(yaw);
				p.spinRate = minSpin+(maxSpin-minSpin)*rand.nextFloat();
			}
			// Rates come from each particle's own lifetime, so it reaches the end values at age
			// equal to that lifetime.
			p.alphaRate = (endAlpha-startAlpha)/p.lifetime;
			if(scaling){
				p.scaleRate = (endSize-startSize)/p.lifetime;
			}
		}
		
	}

	/**
	 * Not supported by a particle system; does nothing.
	 * 
	 * @param scaleX Multiplier for X-axis.
	 * @param scaleY Multiplier for Y-axis.
	 * @param scaleZ Multiplier for Z-axis.
	 */
	@Override
	public void setScale(float scaleX, float scaleY, float scaleZ) {
	}

	/**
	 * Not supported by a particle system; does nothing.
	 * 
	 * @param x Ignored x-coordinate.
	 * @param y Ignored y-coordinate.
	 * @param z Ignored z-coordinate.
	 * @param alpha Ignored transparency.
	 */
	@Override
	public void setAlpha(float x, float y, float z, float alpha) {
	}

	/**
	 * Reset this particle system to just-created state.<br>
	 * Except for first randomize() call.
	 */
	public void reset() {
		// Keeps directions, speeds and lifetimes. Without a prior randomize() every lifetime is 0,
		// so each particle dies on its first tick with ms > 0.
		time=0;
		active=true;
		for(Particle p: particles){
			p.alpha = startAlpha;
			p.age = 0;
			p.position.set(0,0,0);
			if(scaling){
				p.scale = startSize;
			}
			p.dead = false;
			p.spinAngle=0;
			p.object.setVisibility(true);
		}
	}

	/**
	 * Set the position of this to absolute coordinate in 3D space.
	 * 
	 * @param x New x-coordinate.
	 * @param y New y-coordinate.
	 * @param z New z-coordinate.
	 **/
	@Override
	public void setPosition(float x, float y, float z) {
		sprite.clearTranslation();
		sprite.translate(x,y,z);
	}

	/**
	 * Restart this effect. Same as reset().
	 */
	public void restart() {
		reset();
	}
}
