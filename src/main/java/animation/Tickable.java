package animation;

/**
 * Interface for classes that needs to update their
 * state before each new frame.
 *
 */
public interface Tickable {
	/**
	 * Move to next animation frame.
	 * 
	 * @param ms Miliseconds since the last frame.
	 */
	public void update(int ms);
}
