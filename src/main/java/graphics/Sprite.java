/*
 * A textured screen rectangle that blits into a FrameBuffer, keeps bounds for touch hit-testing,
 * and serves as an Animator target through Transformable. Position and scale calls both go through
 * moveTo, which recomputes right and bottom from the current width and height. Timelines are
 * collected by addTrack and picked by index in showTrack. update forwards elapsed milliseconds to
 * the sprite's own Animator. Textures are shared through TextureManager under textureName.
 */
package graphics;

import android.graphics.Bitmap;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import animation.Animator;
import animation.Timeline;
import animation.Transformable;

import java.util.ArrayList;

public class Sprite implements Transformable,Renderable {
	private ArrayList<Timeline> tracks;
	private Animator animator;
	protected int width;
	protected int height;
	protected int textureWidth;
	protected int textureHeight;
	protected int left, top;
	private int right, bottom;
	private int offsetX;
	private int offsetY;
	protected Texture texture;
	private float baseWidth;
	private float baseHeight;
	private String textureName;
	protected int alpha;
	private boolean visible;
	private ClickListener listener;


	/**
	 * Takes an already built texture, whereas the next constructor looks one up in TextureManager
	 * by name. Both start visible, fully opaque, at 0,0.
	 */
	public Sprite(int w, int h, int tw, int th, Texture t,String textureName){
		bottom = h;
		right = w;
		left = 0;
		top = 0;
		width = w;
		height = h;
		baseWidth =w;
		baseHeight =h;
		textureWidth = tw;
		textureHeight = th;
		offsetX = 0;
		offsetY = 0;
		visible = true;
		alpha = 255;
		this.textureName = textureName;
		texture = t;
		animator = new Animator();
		animator.setTarget(this);
		tracks = new ArrayList<Timeline>();
	}
	public Sprite(int w, int h, int tw, int th, String texName) {
		texture = ((TextureManager.getInstance().getTexture(texName)));
		bottom = h;
		right = w;
		left = 0;
		top = 0;
		width = w;
		height = h;
		baseWidth =w;
		baseHeight =h;
		offsetX = 0;
		offsetY = 0;
		textureWidth = tw;
		textureHeight = th;
		visible = true;
		alpha = 255;
		this.textureName = texName;
		animator = new Animator();
		animator.setTarget(this);
		tracks = new ArrayList<Timeline>();
	}

	/**
	 * The texture is scaled up to power-of-two sides while the sprite keeps the bitmap's size: a
	 * 100x60 bitmap becomes a 128x64 texture drawn at 100x60. A texture already registered under
	 * the same name is replaced rather than added again.
	 */
	public static Sprite fromBitmap(Bitmap bitmap, String texName, boolean allowFiltering) {
		int tw = nextPowerOfTwo(bitmap.getWidth());
		int th = nextPowerOfTwo(bitmap.getHeight());
		Texture texture = new Texture(Bitmap.createScaledBitmap(bitmap, tw, th,allowFiltering), true);
		texture.setFiltering(allowFiltering);
		if (!TextureManager.getInstance().containsTexture(texName))
			TextureManager.getInstance().addTexture(texName, texture);
		else
			TextureManager.getInstance().replaceTexture(texName, texture);

		return new Sprite(bitmap.getWidth(), bitmap.getHeight(),tw,th,texture,texName);
	}

	/**
	 * Returns the smallest power of two not below i. For example, 100 gives 128, 64 gives 64, and
	 * any i of 1 or less gives 1.
	 */
	public static int nextPowerOfTwo(int i) {
		int n = 1;
		while (n < i) {
			n <<= 1;
		}
		return n;
	}

	public void releaseTexture() {
		TextureManager.getInstance().removeTexture(textureName);
	}

	@Override
	public void translate(float x, float y, float z) {
		// Translation is unsupported: this always throws ArithmeticException.
		int unsupported = 0 / 0;
	}
	@Override
	public void rotate(float deg, float x, float y, float z) {
	
	}
	@Override
	public void update(int ms) {
		if (animator != null)
			animator.update(ms);
	}
	/**
	 * The index must refer to a track already added, otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void showTrack(int index, boolean loop){
		animator.setTimeline(tracks.get(index));
		animator.setLooping(loop);
	}
	public void setClickListener(ClickListener listener){
		this.listener=listener;
	}

	public void addTrack(Timeline timeline) {
		tracks.add(timeline);
	}

	@Override
	public void draw(FrameBuffer buffer) {
		if (visible){
			// The blit reads from offsetX, offsetY (only ever 0 here) across the texture size and
			// stretches it to width x height at left, top.
			buffer.blit(texture, offsetX, offsetY, left, top, textureWidth, textureHeight,width,height,alpha,false,null);
		}
	}

	public void setTexture(String texName) {
		textureName = texName;
		texture = TextureManager.getInstance().getTexture(texName);
	}

	@Override
	public void setVisible(boolean b) {
		visible = b;
	}
	/**
	 * Returns true only when the sprite is visible, the point is inside, and a listener is set. A
	 * hit with no listener returns false, so the touch can go to something else.
	 */
	public boolean handleTouch(int x, int y){
		if(!visible)return false;
		if(containsPoint(x,y)){
			if(listener!=null){
				listener.onClick(this);
				return true;
			}
		}
		return false;
		
	}
	public float getBaseHeight(){
		return baseHeight;
	}

	public void setTracksEnabled(boolean enabled) {
		if(animator!=null)
			animator.onRepeat(enabled);
	}
	
	@Override
	public void setScale(float scaleX, float scaleY, float scaleZ) {
		// Scales from the base size rather than the current size, so repeated calls don't
		// compound. For example, base 100 with scaleX = 1.5 gives 150.
		width = (int)(baseWidth*scaleX);
		height = (int)(baseHeight*scaleY);
		
		// Refreshes right and bottom so that hit-testing matches the new size.
		moveTo(left,top);
	}
	/**
	 * Only the fourth argument is used, truncated to an int.
	 */
	@Override
	public void setAlpha(float x, float y, float z, float alpha){
		setAlpha((int)alpha);
	}
	public void setAlpha(int n){
		alpha=n;
	}
	/**
	 * The strict comparisons exclude edges: with left 0 and width 100, both x = 0 and x = 100
	 * miss.
	 */
	public boolean containsPoint(int x,int y){
		return (x>left) && (x<right) && (y>top) && (y<bottom);
	}
	public float getBaseWidth(){
		return baseWidth;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		moveTo((int)x,(int)y);
	}
	public void moveTo(int leftX, int topY){
		left = leftX;
		top = topY;
		right = width+leftX;
		bottom = height+topY;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Changes only width and height. Unlike setScale, it leaves base sizes and hit-test bounds
	 * alone until the next moveTo.
	 */
	public void setSize(int w,int h){
		width=w;
		height=h;
	}
	public int getLeft(){
		return left;
	}
	public int getTop(){
		return top;
	}
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public interface ClickListener{
		public void onClick(Sprite sprite);
	}





}
