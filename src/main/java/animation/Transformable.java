package animation;

/**
 * Interface to mark object which should be transformable.
 */
public interface Transformable extends Tickable {
	/**
	 * Move object amount.
	 * 
	 * @param x amout to move in x-axis.
	 * @param y amout to move in y-axis.
	 * @param z amout to move in z-axis.
	 */
	public void translate(float x, float y, float z);
	/**
	 * Rotate deg around x,y,z vector.
	 * 
	 * @param deg Amount to rotate.
	 * @param x x-coordinate of rotation.
	 * @param y y-coordinate of rotation.
	 * @param z z-coordinate of rotation.
	 */
	public void rotate(float deg, float x, float y, float z);
	/**
	 * Scales the object
	 * 
	 * @param x Multiplier for X-axis
	 * @param y Multiplier for Y-axis
	 * @param z Multiplier for Z-axis
	 */
	public void setScale(float x, float y, float z);
	/** Change Object transparency.
	 * @param x new x-coordinate for alpha component
	 * @param y new y-coordinate for alpha component
	 * @param z new z-coordinate for alpha component
	 * @param alpha new alpha component
	 */
	public void setAlpha(float x, float y, float z, float alpha);
	/**
	 * Set Transformations visibility.
	 * 
	 * @param b Visibility of object.
	 */
	public void setVisible(boolean b);

	/**
	 * Set the absolute position of the object.
	 */
	public void setPosition(float x, float y, float z);
}
