package animation;

import com.threed.jpct.Object3D;

import java.util.ArrayList;

/**
 * Keeps track of several AnimatedObjects.
 */
public class AnimationGroup {
	private ArrayList<AnimatedObject> animations;
	/**
	 * Only stored; no other method here reads it, and clear() leaves it alone.
	 */
	private Object3D root;

	public AnimationGroup(){
		animations = new ArrayList<AnimatedObject>();
	}
	
	/**
	 * Clear and remove all Objects and animations.
	 */
	public void clear(){
		for(AnimatedObject o: animations){
			// Each object is cleared before the list is emptied.
			o.getObject().clearObject();
		}
		animations.clear();
	}
	
	/**
	 * Update all encapsulated animations.
	 * 
	 * @param ms Miliseconds since the last animation.
	 */
	public void update(int ms){
		for(AnimatedObject o: animations){
			o.update(ms);
		}
	}
	
	/**
	 * Play Timeline at index in all encapsulated animations.
	 * 
	 * @param idx Index of Timeline.
	 * @param loop Should playback be looped?
	 */
	public void play(int idx, boolean loop){
		// An idx missing in one member throws partway, leaving the earlier members already
		// playing.
		for(AnimatedObject o: animations){
			o.play(idx, loop);
		}
	}
	
	/**
	 * Add animation to list.
	 * 
	 * @param o Object to add.
	 */
	public void add(AnimatedObject o){
		animations.add(o);
	}
	
	/**
	 * Set the root object of this.
	 * 
	 * @param o Root object of this group.
	 */
	public void setRoot(Object3D o){
		root = o;
	}
	
	/**
	 * Get the root object of this.
	 * 
	 * @return Root object.
	 */
	public Object3D getRoot(){
		return root;
	}
	
	/**
	 * Reset all encapsulated animations.
	 * Implemented in AnimatedObject.
	 */
	public void reset() {
		for(AnimatedObject a: animations){
			a.reset();
		}
	}
	
}
