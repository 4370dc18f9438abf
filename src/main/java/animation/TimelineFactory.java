/*
 * Builds ready-made timelines that hold a start pose for msHoldDuration milliseconds and then move
 * to an end pose over msMoveDuration with the given interpolation mode. The timeline's duration is
 * therefore the sum of the two.
 */
package animation;

import graphics.Sprite;

public class TimelineFactory {
	public static Timeline createTimeline(float startX, float startY, float startZ, float endX, float endY, float endZ, int msMoveDuration, int msHoldDuration, int interpolation){
		Timeline timeline = new Timeline();
		Keyframe keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = 0;
		keyframe.values = new float[] {startX, startY, startZ};
		timeline.addPositionKey(keyframe);	
		// The second key uses mode 0, which holds the first key's values until msHoldDuration.
		// With hold 200, move 300 and linear mode 1, the object is halfway at 350 ms and at the
		// end from 500 ms on.
		keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = msHoldDuration;
		keyframe.values = new float[] {startX, startY, startZ};
		timeline.addPositionKey(keyframe);	
		keyframe = new Keyframe();
		keyframe.interpolation = interpolation;
		keyframe.time = msHoldDuration+msMoveDuration;
		keyframe.values = new float[] {endX, endY, endZ};
		timeline.addPositionKey(keyframe);
		
		return timeline;
	}
	/**
	 * Starts the sprite horizontally centered at startScale, at y equal to minus its scaled
	 * height, then moves it to x, y, z while scaling to endScale. For example, screenWidth 800,
	 * base width 100 and startScale 2 give startX (800-200)/2 = 300.
	 */
	public static Timeline createCenteredTimeline(float x, float y, float z, Sprite sprite, int screenWidth, int screenHeight, float startScale, float endScale, int msMoveDuration, int msHoldDuration, int interpolation) {
		Timeline timeline = new Timeline();
		float startX = (screenWidth-(sprite.getBaseWidth()*startScale))/2;
		float startY = -sprite.getBaseHeight()*startScale;
		float startZ = 1; // It is 1,not 0!
		int moveTime = msHoldDuration+msMoveDuration;
		Keyframe keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = 0;
		keyframe.values = new float[] {startX, startY, startZ};
		timeline.addPositionKey(keyframe);	
		keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = msHoldDuration;
		keyframe.values = new float[] {startX, startY, startZ};
		timeline.addPositionKey(keyframe);	
		keyframe = new Keyframe();
		keyframe.interpolation = interpolation;
		keyframe.time = moveTime;
		keyframe.values = new float[] {x, y, z};
		timeline.addPositionKey(keyframe);
		// Scale keys reuse the position key times, so size and position change in step.
		keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = 0;
		keyframe.values = new float[] {startScale, startScale, startScale};
		timeline.addScaleKey(keyframe);	
		keyframe = new Keyframe();
		keyframe.interpolation = 0;
		keyframe.time = msHoldDuration;
		keyframe.values = new float[] {startScale, startScale, startScale};
		timeline.addScaleKey(keyframe);	
		keyframe = new Keyframe();
		keyframe.interpolation = interpolation;
		keyframe.time = moveTime;
		keyframe.values = new float[] {endScale, endScale, endScale};
		timeline.addScaleKey(keyframe);	
		
		return timeline;
	}
}
