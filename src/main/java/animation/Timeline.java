/*
 * Stores one animation's keyframes in six channels, each kept sorted by time. It also keeps a
 * duration equal to the latest key time passed to any add method. Animator reads the lists through
 * the getters.
 */
package animation;

import java.util.ArrayList;

public class Timeline {

	private ArrayList<Keyframe> positionKeys = new ArrayList<Keyframe>();
	private ArrayList<Keyframe> rotationKeys = new ArrayList<Keyframe>();
	private ArrayList<Keyframe> scaleKeys = new ArrayList<Keyframe>();
	private ArrayList<Keyframe> alphaKeys = new ArrayList<Keyframe>();
	private ArrayList<Keyframe> visibilityKeys = new ArrayList<Keyframe>();
	private ArrayList<Keyframe> translationKeys = new ArrayList<Keyframe>();
	private int duration = 0;
	
	/**
	 * Inserts before the first key with a strictly greater time, so equal times keep insertion
	 * order: adding a new 100 to times 0,100 gives 0,100,100 with the new key last.
	 */
	private void insertSorted(ArrayList<Keyframe> keys, Keyframe key){
		for(int i = 0; i < keys.size(); i++){
			if(keys.get(i).time > key.time){
				keys.add(i, key);
				if(key.time>duration){
					duration = key.time;
				}
				return;
			}
		}
		keys.add(key);
		if(key.time>duration){
			duration = key.time;
		}
	}
	
	/**
	 * The getters return the lists themselves; adding to them directly skips sorting and leaves
	 * duration unchanged.
	 */
	public ArrayList<Keyframe> getAlphaKeys() {
		return alphaKeys;
	}
	
	public void addAlphaKey(Keyframe alphaKey) {
		insertSorted(alphaKeys, alphaKey);
	}
	
	public ArrayList<Keyframe> getTranslationKeys() {
		return translationKeys;
	}
	
	public void addPositionKey(Keyframe posKey){
		insertSorted(positionKeys, posKey);
	}
	
	
	public ArrayList<Keyframe> getPositionKeys(){
		return positionKeys;
	}

	public void addRotationKey(Keyframe rotKey) {
		insertSorted(rotationKeys, rotKey);
	}
	
	public ArrayList<Keyframe> getRotationKeys(){
		return rotationKeys;
	}

	public void addScaleKey(Keyframe scaleKey) {
		insertSorted(scaleKeys, scaleKey);
	}
	
	public ArrayList<Keyframe> getScaleKeys(){
		return scaleKeys;
	}

	public int getDuration() {
		return duration;
	}

	public ArrayList<Keyframe> getVisibilityKeys() {
		return visibilityKeys;
	}
	
}
