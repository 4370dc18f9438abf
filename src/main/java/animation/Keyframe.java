package animation;

public class Keyframe {
	public int time;
	/** Interpolation mode: 0 none, 1 linear, 2 to 4 eased. */
	public int interpolation;
	public float values[];
	
	/**
	 * The no-arg form leaves values null; set it before the key is played.
	 */
	public Keyframe(){}
	
	public Keyframe(int dimensions){
		values = new float[dimensions];
	}

}
