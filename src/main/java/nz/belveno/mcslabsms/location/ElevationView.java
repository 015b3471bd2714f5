/*
 * Draws an altitude profile of a Location array on a SurfaceView, with two red vertical marker
 * lines and grey shading outside the window between them, and lets touches move that window.
 * onDraw scales each altitude between the array's minimum and maximum to the view height and
 * spaces the points evenly across the width. Markers are sample indices, converted to x by
 * multiplying by width / point count. A touch recentres a window of mSpan indices on the touched
 * point, clamps it to the array, redraws, and reports the new indices. onFinishedLoading fires
 * once, on the first draw that has at least two locations.
 */
package nz.belveno.mcslabsms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

@SuppressLint("UseValueOf")
public class ElevationView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    private Paint mElevationPaint;
    private Paint mPositionPaint;
    private Paint mRectPaint;
    private Location[] mLocations;
    private Rect mLeftRect, mRightRect;
    /**
     * MIN_VALUE and MAX_VALUE mean "not set": onDraw then treats marker1 as 0 and marker2 as the
     * array length.
     */
    private int mMarker1 = Integer.MIN_VALUE;
    private int mMarker2 = Integer.MAX_VALUE;
    /**
     * Window width in sample indices; motionEvent rounds an odd value up to the next even one.
     */
    private int mSpan = 500;
    /**
     * Canvas width from the last onDraw; motionEvent uses it to turn a touch x into an index.
     */
    private int mWidth = 0;

    private boolean mLoaded = false;

    public interface OnEventListener {
        public void onMarkerMoved(int position1, int position2);
        public void onFinishedLoading();
    }

    public OnEventListener mListener;
    
    public ElevationView(Context context) {
        super(context);
        init();
    }

    public ElevationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public int getMarker1() {
	    return mMarker1 == Integer.MIN_VALUE ? 0 : mMarker1;
    }
    
    public int getMarker2() {
		// Derived from marker1 plus the span, not from mMarker2; e.g. marker1 100 with span 500
		// gives 600.
		return getMarker1() + mSpan;
    }
    
    public void setSpan(int span) {
    }
    
    public void setOnEventListener(OnEventListener listener) {
        this.mListener = listener;
    }
    
    public void setLocations(Location[] array) {
        // The array is kept as given; the markers and the loaded flag are not reset.
        mLocations = array;
        invalidate();
    }
    
    public void setMarkers(int pos1, int pos2) {
    	mMarker1 = pos1;
    	mMarker2 = pos2;
    	
    	invalidate();
    }
    
    private void NullLine(Canvas canvas) {	
    	// Integer division happens first, e.g. a height of 401 puts the line at 200.
    	float y = canvas.getHeight() / 2;
    	canvas.drawLine(0, y, canvas.getWidth(), y, mElevationPaint);
    }
    
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
		mWidth = canvas.getWidth();

        // Fewer than two points draw a flat line, and a null array is replaced by an empty one so
        // the length lookups further down don't hit null.
        if(mLocations == null || mLocations.length < 2) {
        	NullLine(canvas);
            mLocations = new Location[0];
        } else {
            // find max & min altitude values
            double min, max;
            min = Double.POSITIVE_INFINITY;
            max = Double.NEGATIVE_INFINITY;
            
            for(Location location : mLocations) {
                if(location.getAltitude() < min) min = location.getAltitude();
                if(location.getAltitude() > max) max = location.getAltitude();
            }
            
            // if there is no height range, draw a null line
            if(max - min == 0 || min == Double.MAX_VALUE || max == Double.MIN_VALUE) {
            	NullLine(canvas);
            } else {
	            float x, oldX, y, oldY, width;
	            // oldX at Float.MIN_VALUE marks "no previous point", so the first point only
	            // starts the line; x starts at 0 and is advanced before use, so the first point
	            // sits one step in from the left edge.
	            oldX = Float.MIN_VALUE;
	            x = oldY = y = 0;
	            
	            // Float division, e.g. 1000 px over 300 points gives 3.33 px per point, so the
	            // profile ends at 1000 px.
	            width = (float) canvas.getWidth() / mLocations.length;
	            
	            for(Location location : mLocations) {
	                x += width;
	                // Example: altitude 150, min 100, max 200, height 400 gives 400 - (50 / 100) *
	                // 400 = 200.
	                y = canvas.getHeight() - (float) ((Math.round(location.getAltitude() - min) / (max - min)) * canvas.getHeight());
	                
	                if(oldX != Float.MIN_VALUE) {
	                    canvas.drawLine(oldX, oldY, x, y, mElevationPaint);
	                }
	                
	                oldX = x;
	                oldY = y;
	            }
            }
        }
        
        int marker1 = mMarker1 == Integer.MIN_VALUE ? 0 : mMarker1;
        int marker2 = mMarker2 == Integer.MAX_VALUE ? mLocations != null ? mLocations.length : -1 : mMarker2;
        
        float x1, x2;
        
        // When marker1 is 0, the right line uses mSpan rather than marker2; e.g. width 1000 with
        // 2000 points and span 500 gives x2 = 0.5 * 500 = 250.
        if(marker1 == 0) {
            x1 = 0;
            x2 = ((float) mWidth / mLocations.length) * mSpan;
        } else {
    	    // E.g. width 1000 with 2000 points: marker1 300 gives x1 = 150, and marker2 800 gives
    	    // x2 = 400.
    	    x1 = ((float) mWidth / mLocations.length) * marker1;
            x2 = ((float) mWidth / mLocations.length) * marker2;
        }
        
        canvas.drawLine(x1, 0, x1, canvas.getHeight(), mPositionPaint);
        canvas.drawLine(x2, 0, x2, canvas.getHeight(), mPositionPaint);

        // Shades from the left edge up to the first marker, only when that marker isn't at 0.
        if(x1 > 0) {
        	mLeftRect.bottom = canvas.getHeight();
            mLeftRect.top = mLeftRect.left = 0;
	        mLeftRect.right = (int)x1;
	        canvas.drawRect(mLeftRect, mRectPaint);
        }
        
        // Shades from the second marker to the right edge; the test is on x1, so the shading is
        // drawn whenever the first marker is left of the right edge.
        if(x1 < canvas.getWidth()) {
        	mRightRect.bottom = canvas.getHeight();
            mRightRect.right = canvas.getWidth();
            mRightRect.top = 0;
	        mRightRect.left = (int)x2;
	        canvas.drawRect(mRightRect, mRectPaint);
        }

        // mLoaded makes this callback fire at most once per view.
        if(!mLoaded && mListener != null && mLocations != null && mLocations.length > 0) {
            mListener.onFinishedLoading();
            mLoaded = true;
        }
    }
    
    private void init() {
    	mElevationPaint = new Paint();
    	mPositionPaint = new Paint();
    	mRectPaint = new Paint();
    	
    	mElevationPaint.setColor(Color.BLUE);
    	mElevationPaint.setStrokeWidth(1);
    	
    	mPositionPaint.setColor(Color.RED);
    	mPositionPaint.setStrokeWidth(4);
    	
    	mRectPaint.setColor(Color.argb(150, 70, 70, 70));
    	mLeftRect = new Rect();
    	mRightRect = new Rect();
    	
    	setBackgroundColor(Color.WHITE);
    	
    	// The surface callbacks registered here are all empty.
    	getHolder().addCallback(this);
    	
    	setOnTouchListener(this);
    }
    
    public void surfaceCreated(SurfaceHolder holder) {}
    public void surfaceDestroyed(SurfaceHolder holder) {}

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * Down and move events are consumed and move the window; up and every other action return
     * false.
     */
    public boolean onTouch(View view, MotionEvent event) {
    	switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			motionEvent(event);
    			return true;
    		
    		case MotionEvent.ACTION_MOVE:
    			motionEvent(event);
    			return true;
    	}
    	
    	return false;
    }

    private void motionEvent(MotionEvent event) {
        // Reads the last pointer, so with two fingers down the second finger places the window.
        int tapPos = event.getPointerCount() - 1;
        float tapX = event.getX(tapPos);
        // The x is truncated to an int, then divided by pixels per point; e.g. width 1000 with
        // 2000 points gives 0.5, so a tap at 300.7 becomes 300 / 0.5 = 600.
        int pos = Math.round((int)tapX / (Float.valueOf(mWidth).floatValue() / Float.valueOf(mLocations.length).floatValue()));
        int halfSpan;
        
        // An odd span is bumped to even so the two halves are equal, e.g. 501 becomes 502 with a
        // half of 251.
        if(mSpan % 2 != 0) {
        	mSpan++;
        }
        
        halfSpan = mSpan / 2;
        mMarker1 = pos - halfSpan;
        mMarker2 = pos + halfSpan;

        // A window past the left end is pinned to 0..mSpan; one past the right end is pinned to
        // end at the last index. E.g. 2000 points, span 500, tap at 1900: marker2 2150 is out of
        // range, so marker1 becomes 1499 and marker2 1999.
        if(mMarker1 < 0) {
        	mMarker1 = 0;
        	mMarker2 = mSpan;
        } else if(mMarker2 >= mLocations.length) {
        	mMarker1 = Math.max(0, mLocations.length - 1 - mSpan);
        	mMarker2 = mLocations.length - 1;
        }
        
        invalidate();

        if(mListener != null){
        	// The listener receives the clamped marker indices after the redraw has been
        	// requested.
        	mListener.onMarkerMoved(mMarker1, mMarker2);
        }
    }
}
