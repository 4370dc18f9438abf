package animation;

/** An Algorithm to be run after Animator.
 */
public interface AnimationListener {
	/**
	 * Called when the animation is done.
	 * 
	 * @param t Target that was animated.
	 */
	public void onFinished(Transformable t);
}
