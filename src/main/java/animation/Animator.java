/*
 * Drives one Transformable along a Timeline. On each update it advances an internal clock, then
 * wraps or stops it. For each channel with at least two keys, it interpolates into a shared
 * four-float buffer and pushes the result to the target. setTimeline and restart rewind the clock
 * and apply the first frame at once. The listener is told once when a non-looping timeline runs
 * past its duration.
 */
package animation;

import java.util.ArrayList;

public class Animator implements Tickable {
	private int time = 0;
	private float values[] = new float[4];
	
	private Transformable target;
	private boolean looping=false;
	private Timeline timeline;
	private AnimationListener listener;
	private boolean running=true;

	/**
	 * Keys must be sorted by time, as Timeline.insertSorted keeps them; the loop stops at the
	 * first key later than the clock, so the clock lies between keys i-1 and i.
	 */
	private void interpolate(ArrayList<Keyframe> keys, float[] result){
		int i;
		//Find two frames between this time
		for(i=0;i<keys.size();i++){
			if(time<keys.get(i).time){
				break;
			}
		}
		//After the last
		if(i==keys.size()){
			// Clamping to the last key is what a finished non-looping timeline keeps showing.
			Keyframe a = keys.get(i-1);
			for(int j=0; j<a.values.length; j++){
				result[j] = a.values[j];
			}
			return;
		}
		//Before the first
		if(i==0){
			Keyframe a = keys.get(0);
			for(int j=0; j<a.values.length; j++){
				result[j] = a.values[j];
			}
			return;
		}
		
		//Interpolate
		Keyframe frame1 = keys.get(i-1);
		Keyframe frame2 = keys.get(i);
		
		float ease = 1;
		// Mode 0: hold the values of the earlier frame
		if(frame2.interpolation==0){
			for(int j=0; j<frame1.values.length; j++){
				result[j] = frame1.values[j];
			}
			return;
		}
	
		// timeDiff is always positive here, because frame1.time is at most the clock and frame2 is
		// the first key strictly later than it.
		float timeDiff = (float)frame2.time-(float)frame1.time;
		float timeNow = (float)time-(float)frame1.time;		
		
		// With timeDiff 100 and timeNow 50, mode 2 gives ease 0.5 and mode 3 gives 1.5, so the
		// loop below reaches a quarter and three quarters of the change; both give ease 1 at the
		// segment end.
		switch(frame2.interpolation){
		case 2:
			ease = (1/timeDiff)*timeNow;
			break;
		case 3:
			ease = 2-(1/timeDiff)*timeNow;
			break;
		case 4:
			ease = 1-(1/timeDiff)*timeNow;
		}
		
		//Interpolate
		for(int j=0; j<frame1.values.length; j++){
			switch(frame2.interpolation){
			case 1:
				float m1 = (frame2.values[j]-frame1.values[j])/timeDiff;
		    	result[j] = frame1.values[j]+(m1*timeNow);
				break;
			case 2:
			case 3:
				float m2 = (frame2.values[j]-frame1.values[j])/timeDiff;
				result[j] = frame1.values[j]+(m2*timeNow*ease);
				break;
			case 4:
				// Mode 4 multiplies the slope by 4 while ease falls from 1 to 0, so the value
				// peaks at frame2 halfway through (4*0.5*0.5 = 1) and is back at frame1 at both
				// ends.
				float m3 = (4*(frame2.values[j]-frame1.values[j]))/timeDiff;
				result[j] = frame1.values[j]+(m3*timeNow*ease);
				break;
			}
		}
	}
	
	/**
	 * Applies the frame at time 0 immediately, so the target shows the start pose before the next
	 * tick; without a target or timeline update returns early.
	 */
	public void restart(){
		time = 0;
		running=true;
		update(0);
	}
	
	@Override
	public void update(int ms) {
		if(!running){
			return;
		}
		if(target==null||timeline==null){
			return;
		}
		time+=ms;

		// Looping needs a duration above 0, or the integer modulo throws ArithmeticException.
		// Without looping, the tick that passes the duration still applies the clamped last frame
		// below, and later ticks return early.
		if(looping){
			time %= timeline.getDuration();
		} else if(time>timeline.getDuration()){
			running=false;
			if(listener!=null){
				listener.onFinished(target);
			}
		}

		// A channel with a single key is ignored.
		ArrayList<Keyframe> keys = timeline.getPositionKeys();
		if(keys.size()>1){
			interpolate(keys,values);
	    	target.setPosition(values[0],values[1],values[2]);
		}
		keys = timeline.getRotationKeys();
		if(keys.size()>1){
			interpolate(keys,values);
	    	target.rotate(values[0],values[1],values[2],values[3]);
		}
		keys = timeline.getScaleKeys();
		if(keys.size()>1){
			interpolate(keys,values);
	    	target.setScale(values[0],values[1],values[2]);
		}
		keys = timeline.getAlphaKeys();
		if(keys.size()>1){
			interpolate(keys,values);
	    	target.setAlpha(values[0],values[1],values[2],values[3]);
		}
		keys = timeline.getVisibilityKeys();
		if(keys.size()>1){
			interpolate(keys,values);
			if(values[0]>0){
				target.setVisible(true);
			} else {
				target.setVisible(false);
			}
		}
		// Translation runs after position, so with AnimatedObject, whose setPosition stores the
		// base position, the offset is added to the position set in this same tick.
		keys = timeline.getTranslationKeys();
		if(keys.size()>1){
			interpolate(keys,values);
			target.translate(values[0],values[1],values[2]);
		}
	}


	/**
	 * The restart makes a new timeline begin at its first key and sets running to true.
	 */
	public void setTimeline(Timeline t){
		timeline = t;
		restart();
	}

	public void setTarget(Transformable t){
		target = t;
	}
	
	public void setListener(AnimationListener a){
		listener = a;
	}

	public void onRepeat(boolean hasRepeated) {
	}

	public void setRunning(boolean b) {
		running=b;
	}

	public void setLooping(boolean b) {
		looping=b;
	}
}
