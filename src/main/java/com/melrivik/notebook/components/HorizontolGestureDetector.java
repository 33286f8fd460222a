/*
 * Turns fling gestures into left-to-right or right-to-left callbacks. A GestureDetector calls
 * onFling, which checks horizontal distance and speed and then notifies the listener held here.
 * That listener can be given through a constructor or replaced later through the setter.
 */
package com.melrivik.notebook.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class HorizontolGestureDetector extends GestureDetector.SimpleOnGestureListener{
	
	/**
	 * The distance is in pixels taken from getX, and the velocity is the pixels-per-second value
	 * that GestureDetector passes in.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 60;
    private OnHorizontolFlingListener mOnHorizontolFlingListener;
	
	public interface OnHorizontolFlingListener{    		
	    public static final int LEFT_TO_RIGHT = 0;
	    public static final int RIGHT_TO_LEFT = 1;
		public void onHorizontolFling(int direction);
	}	
	
	public HorizontolGestureDetector(OnHorizontolFlingListener listener){
		this.mOnHorizontolFlingListener = listener;
	}
	
	public HorizontolGestureDetector(OnHorizontolFlingListener listener, boolean isBidi){
		this.mOnHorizontolFlingListener = listener;
	}
	
	public HorizontolGestureDetector(){
		//empty
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
        // If either event or the listener is missing, the fling is reported as unhandled.
        if(e1 != null && e2 != null && mOnHorizontolFlingListener != null){
        	// For example, e1.x = 50 and e2.x = 200 give a distance of 150, which is over 100;
        	// with velocityX = 80, which is over 60, the result is LEFT_TO_RIGHT. Vertical
        	// movement is never checked.
        	if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mOnHorizontolFlingListener.onHorizontolFling(OnHorizontolFlingListener.LEFT_TO_RIGHT);
        		return true;

            } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mOnHorizontolFlingListener.onHorizontolFling(OnHorizontolFlingListener.RIGHT_TO_LEFT);
                return true;
            }
        }

	    // Short or slow flings fall through to here, so the detector treats them as not consumed.
	    return false;
	}

	public OnHorizontolFlingListener getOnHorizontolFlingListener() {
		return mOnHorizontolFlingListener;
	}

	public void setOnHorizontolFlingListener (
			OnHorizontolFlingListener mOnHorizontolFlingListener) {
		this.mOnHorizontolFlingListener = mOnHorizontolFlingListener;
	}
}
