/*
 * Plays a looping slideshow of text frames. Each GlyphLine holds text sprites stacked vertically,
 * and only the current frame is drawn. Callers build frames with addFrame and addText, then call
 * layoutAll to give each glyph its own Timeline and Animator. show then registers every animator,
 * either in the tickables list or in the UpdateList, and starts frame 0. When a frame's last
 * animator finishes, onFinished advances to the next frame, wrapping to 0, and notifies the
 * UpdateListener if one is set.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import animation.AnimationListener;
import animation.Animator;
import animation.Keyframe;
import animation.Tickable;
import animation.Timeline;
import animation.Transformable;
import animation.UpdateList;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class SpriteGroup implements AnimationListener, Renderable {

	private ArrayList<GlyphLine> frames;
	private int currentFrame = 0;
	private ReentrantLock lock;
	private ArrayList<Tickable> tickables;
	private int width, height;
	private boolean playing;
	private UpdateList registry;
	private UpdateListener listener;
	private int frameDelay;
	private Typeface typeface;
	
	/**
	 * With a non-null tickables list, animators go there; the other constructor leaves it null so
	 * that registry is used instead. The default frameDelay of 9000 ms is how long a frame holds
	 * before its glyphs leave.
	 */
	public SpriteGroup(int w,int h,ReentrantLock lock,ArrayList<Tickable> tickables, Typeface font,World world){
		frames = new ArrayList<GlyphLine>();
		this.lock = lock;
		this.tickables=tickables;
		width = w;
		height = h;
		playing = false;
		frameDelay=9000;
		this.typeface=font;
	}

	public SpriteGroup(int w, int h, ReentrantLock lock, UpdateList registry, Typeface font, World world) {
		frames = new ArrayList<GlyphLine>();
		this.lock = lock;
		tickables=null;
		this.registry = registry;
		width = w;
		height = h;
		playing = false;
		frameDelay=9000;
		this.typeface=font;
	}

	/**
	 * Staggers glyph i by i * 200 ms on its own timeline. It enters from off-screen left at
	 * offset, scales to 1.3 by offset + 1000, settles at 1 by offset + 1400, and holds until
	 * frameDelay + offset. It then shrinks by frameDelay + 1000 + offset and one millisecond later
	 * jumps back off screen.
	 */
	private void layoutFrame(GlyphLine line) {
		int totalAdvance = 0;
		for (Glyph g : line.glyphs) {
			totalAdvance += g.advance;
		}
		// y is the vertical position, centred on height. Height 480 with total advance 200 starts
		// at 140.
		int y = this.height / 2 - totalAdvance / 2;
		// frameDelay is baked into the keyframes here, so setFrameDelay only takes effect if it is
		// called before layoutAll.
		int leftOut = frameDelay;
		int lastOut = leftOut + 1000;
		Animator trackHandler = null;
		
		for (int i = 0; i < line.glyphs.size(); i++) {
			int offset = i * 200;
			Glyph glyph = line.glyphs.get(i);
			Timeline track = new Timeline();
			Keyframe key;
			
			key = new Keyframe(3);
			key.interpolation = 0;
			key.values = new float[] { -glyph.sprite.getWidth(), y, 0 };

			key.time = 0;
			track.addPositionKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 0;
			// Subtracting half the scaled width keeps the glyph centred while it scales. With
			// width 800 and a 200-wide sprite at 1.3, x is 400 - 130 = 270.
			key.values = new float[] {this.width/2-(glyph.sprite.getWidth()*0.001f/2), y, 0 };
			key.time = offset;
			track.addPositionKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 3;
			key.values = new float[] { this.width / 2 - (glyph.sprite.getWidth() * 1.3f / 2), y, 0 };
			key.time = offset + 1000;
			track.addPositionKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 2;
			key.values = new float[] {this.width/2-glyph.sprite.getWidth()/2, y, 0 };
			key.time = offset+1400;
			track.addPositionKey(key);

			key = new Keyframe(3);
			key.interpolation = 0;
			key.values = new float[] {this.width/2-glyph.sprite.getWidth()/2, y, 0 };
			key.time = leftOut+offset;
			track.addPositionKey(key);
			
			
			
			key = new Keyframe(3);
			key.interpolation = 3;
			key.values = new float[] {this.width/2-(glyph.sprite.getWidth()*0.001f/2), y, 0 };
			key.time = lastOut+offset;
			track.addPositionKey(key);

			
			
			key = new Keyframe(3);
			key.interpolation = 0;
			key.values = new float[] {-glyph.sprite.getWidth(), y, 0 };
			
			key.time = lastOut+offset+1;
			track.addPositionKey(key);
			// y advances only after the position keys, so the next glyph sits advance pixels
			// lower; addText sets advance to the sprite height plus 8.
			y += glyph.advance;
			
			
			
			key = new Keyframe(3);
			key.interpolation = 0;
			key.values=new float[]{1,1,1};
			key.time = 0;
			track.addScaleKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 0;
			key.values=new float[]{0.001f,0.001f,0.001f};
			key.time = offset;
			track.addScaleKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 3;
			key.values=new float[]{1.3f,1.3f,1.3f};
			key.time = offset+1000;
			track.addScaleKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 2;
		
			key.values=new float[]{1,1,1};
			key.time = offset+1400;
			track.addScaleKey(key);
		
			
			
			key = new Keyframe(3);
			key.interpolation = 0;
			key.values=new float[]{1,1,1};
			key.time = leftOut+offset;
			track.addScaleKey(key);
			
			key = new Keyframe(3);
			key.interpolation = 3;
			key.values=new float[]{0.001f,0.001f,0.001f};
			key.time = lastOut+offset;
			track.addScaleKey(key);
			
			
			trackHandler=new Animator();
			trackHandler.setTimeline(track);
			trackHandler.setTarget(glyph.sprite);
			glyph.animator=trackHandler;
			glyph.track=track;
		}
		// Only the glyph with the largest stagger reports back, so onFinished fires once per
		// frame. Every frame therefore needs at least one glyph before layout, or trackHandler
		// stays null here.
		trackHandler.setListener(this);

	}
	public void addFrame(){
		GlyphLine gl = new GlyphLine();
		frames.add(gl);
	}

	public void setFrameDelay(int delay) {
		frameDelay=delay;
	}

	@Override
	public void onFinished(Transformable target) {
		nextFrame();
		if(listener!=null)listener.onUpdate(this);
	}

	/**
	 * Needs at least one frame. Hidden glyphs are skipped by Sprite.draw itself.
	 */
	@Override
	public void draw(FrameBuffer buffer) {
		GlyphLine fr=frames.get(currentFrame);
		for (Glyph g : fr.glyphs) {
			g.sprite.draw(buffer);
		}
	}

	/**
	 * index must refer to a frame already created by addFrame. The text doubles as the texture
	 * name, so adding the same string twice replaces the shared texture. The sprite stays hidden
	 * until show or nextFrame reveals it.
	 */
	public void addText(String text, int index, int height) {
		Bitmap b = TextRenderer.renderText(text, height, Color.YELLOW,typeface);

		Sprite s = Sprite.fromBitmap(b, text, false);
		s.setAlpha(255);
		s.setVisible(false);
		Glyph g=new Glyph();
		g.sprite=s;
		g.advance=s.getHeight()+8;
		GlyphLine line=frames.get(index);
		line.glyphs.add(g);
	}

	/**
	 * Wraps after the last frame: with 3 frames, 2 goes to 0. With a single frame, old and new are
	 * the same, so its glyphs are hidden and then restarted and shown again.
	 */
	public void nextFrame() {
		GlyphLine oldFrame=frames.get(currentFrame);
		currentFrame+=1;
		if(currentFrame>=frames.size()){
			currentFrame=0;
		}
		GlyphLine newFrame=frames.get(currentFrame);
		lock.lock();
		for (Glyph g : oldFrame.glyphs) {
			g.sprite.setVisible(false);
		}
		for (Glyph g : newFrame.glyphs) {
			g.animator.restart();
			g.sprite.setVisible(true);
			g.animator.setRunning(true);
		}
		
		lock.unlock();
	}

	/**
	 * Must run after all addText and setFrameDelay calls and before show, because show and
	 * nextFrame use each glyph's animator.
	 */
	public void layoutAll() {
		for (GlyphLine g : frames) {
			layoutFrame(g);
		}
	}
	/**
	 * Every animator is restarted and registered, but only frame 0's glyphs are visible and
	 * running. hide removes the same animators again.
	 */
	public void show(){
		currentFrame=0;
		lock.lock();
		for(int i=0;i<frames.size();i++){
			GlyphLine f=frames.get(i);
			for (Glyph g : f.glyphs) {
				g.animator.restart();
				if(tickables!=null){
					tickables.add(g.animator);
				}else{
					registry.add(g.animator);
				}
				Sprite s=g.sprite;
				
				if(i==0){
					s.setVisible(true);
					g.animator.setRunning(true);
				}else{
					s.setVisible(false);
					g.animator.setRunning(false);
				}
			}
			
		}
		lock.unlock();
		playing = true;
	}
	public void hide(){
		lock.lock();
		for(GlyphLine gg:frames){
			for (Glyph g : gg.glyphs) {
				g.sprite.setVisible(false);
				if(tickables!=null)tickables.remove(g.animator);
				else registry.remove(g.animator);
			}
		}
		lock.unlock();
		playing = false;
	}
	/**
	 * Reports the playing flag set by show and cleared by hide, not the visibility of individual
	 * sprites.
	 */
	@Override
	public boolean isVisible(){
		return playing;
	}
	public interface UpdateListener{
		
		public void onUpdate(SpriteGroup group);
	}

}
