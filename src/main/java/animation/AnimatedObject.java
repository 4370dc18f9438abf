package animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;

/**
 * An animated 3d object.
 */
public class AnimatedObject implements Transformable {
	/**
	 * Reused by rotate() so no vector is allocated per call.
	 */
	private SimpleVector axis  = new SimpleVector();
	/** The animator this a decorator for. */
	protected Animator animator;
	/** This Timelines for this animation. */
	protected ArrayList<Timeline> timelines;
	/** The object animated. */
	protected Object3D object;
	/** The AnimationListener for this animation. */
	protected AnimationListener listener;
	/** Base position of the object. This is to be used when applying relative translates. */
	protected SimpleVector basePosition;

	/**
	 * New AnimatedObject for the given Object3D.
	 * 
	 * @param o Base object.
	 */
	public AnimatedObject(Object3D o){
		animator = new Animator();
		animator.setTarget(this);
		timelines = new ArrayList<Timeline>();
		object = o;
		// translate() offsets from this base; setPosition() overwrites it in place.
		basePosition = o.getTranslation();
		// Animator reports to this wrapper, which forwards with this object as target to whatever
		// listener is set at that moment; with none set there is no callback.
		animator.setListener(new AnimationListener(){
			/**Implements AnimationListener. */
			@Override
			public void onFinished(Transformable target){
				AnimatedObject me = AnimatedObject.this;
				if (me.listener!=null)
					me.listener.onFinished(me);
			}
		});
	}
	
	/**
	 * Getter for the Object used in this animation.
	 * 
	 * @return Animated object.
	 */
	public Object3D getObject(){
		return object;
	}

	/**
	 * Translate animated object in relation to set base position.
	 * 
	 * @param x Amount to move in x-axis.
	 * @param y Amount to move in y-axis.
	 * @param z Amount to move in z-axis.
	 */
	@Override
	public void translate(float x, float y, float z) {
		// Clearing first makes each call absolute (base plus offset), so per-frame calls do not
		// accumulate.
		object.clearTranslation();
		object.translate(basePosition.x+x, basePosition.y+y, basePosition.z+z);
	}

	/**
	 * Rotate animated object.
	 * 
	 * @param deg Degrees to rotate.
	 * @param x x-coordinate for axis.
	 * @param y y-coordinate for axis.
	 * @param z z-coordinate for axis.
	 */
	@Override
	public void rotate(float deg, float x, float y, float z) {
		// Rotation is likewise replaced, not added to.
		object.clearRotation();
		axis.set(x,y,z);
		object.rotateAxis(axis,deg);
		}

	/**
	 * Update animated object.
	 * 
	 * @param time Miliseconds since the last animation.
	 */
	@Override
	public void update(int time) {
		animator.update(time);
	}
	
	/**
	 * Start playback of timeline at index.
	 * 
	 * @param idx Timeline index.
	 * @param looping Loop playback?
	 */
	public void play(int idx, boolean looping){
		// An out-of-range idx throws IndexOutOfBoundsException; setTimeline() rewinds to time 0
		// and applies the first frame.
		animator.setTimeline(timelines.get(idx));
		animator.setLooping(looping);
		animator.setRunning(true);
	}
	
	/**
	 * Add a new Timeline.
	 * 
	 * @param t Timeline to add.
	 */
	public void addTimeline(Timeline t){
		timelines.add(t);
	}
	
	/**
	 * Set a AnimationListener for this.
	 * 
	 * @param l AnimationListener to call.
	 */
	public void setListener(AnimationListener l){
		listener = l;
	}
	
	/**
	 * Add this to a World.
	 * 
	 * @param w World to add to.
	 */
	public void addToWorld(World w) {
		w.addObject(object);
	}

	/**
	 * Toggle visibility.
	 * 
	 * @param b New visibility.
	 */
	@Override
	public void setVisible(boolean b) {
		object.setVisibility(b);
	}

	/**
	 * Reset cycle to initial state.
	 */
	public void reset() {
		animator.restart();
	}

	/**
	 * Scales the object.<br>
	 *	Ignores scaleY and scaleZ variable in current impl.
	 * 
	 * @param scaleX Multiplier for X-axis.
	 * @param scaleY Multiplier for Y-axis.
	 * @param scaleZ Multiplier for Z-axis.
	 */
	@Override
	public void setScale(float scaleX, float scaleY, float scaleZ) {
		object.setScale(scaleX);
	}
	
	/**
	 * Sets the transparency of this object.<br>
	 * X, Y, and Z are ignored in the current implementation.
	 * 
	 * @param x new x-coordinate for alpha component
	 * @param y new y-coordinate for alpha component
	 * @param z new z-coordinate for alpha component
	 * @param alpha new alpha component
	 */
	@Override
	public void setAlpha(float x, float y, float z, float alpha){
		// Alpha is truncated to an int.
		object.setTransparency((int)alpha);
	}

	/**
	 * Set a new position for this.
	 * 
	 * @param x New x-coordinate.
	 * @param y New y-coordinate.
	 * @param z New z-coordinate.
	 */
	@Override
	public void setPosition(float x, float y, float z) {
		object.clearTranslation();
		object.translate(x, y, z);
		// Keeping basePosition in step means later translate() offsets start from this point.
		basePosition.set(x, y, z);
	}

}
