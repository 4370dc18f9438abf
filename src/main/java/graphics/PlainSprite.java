/*
 * Sprite subclass that adds nothing; it passes its arguments to the constructor that looks up the
 * texture by name.
 */
package graphics;

public class PlainSprite extends Sprite {

    public PlainSprite(int width, int height, int textureWidth, int textureHeight, String name) {
        super(width, height, textureWidth, textureHeight, name);
    }
}
