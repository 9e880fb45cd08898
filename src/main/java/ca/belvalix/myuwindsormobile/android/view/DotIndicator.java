/*
 * Draws a horizontal row of dots in which exactly one position, if it is in range, uses the active
 * drawable and the rest use the inactive one. The measured size and each dot's bounds are both
 * derived from the active drawable's intrinsic size plus a fixed 10-pixel gap, so the inactive
 * drawable is stretched or shrunk into the same box. Callers move the highlight with
 * setActiveDotIndex, which redraws, and change the count with setDotCount, which triggers a new
 * layout and then a redraw.
 */
package ca.belvalix.myuwindsormobile.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ca.belvalix.myuwindsormobile.android.R;

public class DotIndicator extends View {    
    private final int defaultActiveDotResource = R.drawable.dot_active;
    
    private final int defaultInactiveDotResource = R.drawable.dot_inactive;

    /**
     * Both drawables are loaded once in the constructors through setDrawables and must be non-null
     * before measure or draw.
     */
    private Drawable activeDot;
    
    private Drawable inactiveDot;
    
    /**
     * No bounds check is applied when this changes through setDotCount, so activeDotIndex can end
     * up outside the new count.
     */
    private int dotCount = 10;
    
    private int activeDotIndex = 0;
   
    private final int dotPadding = 10;
    	
    private Context context;
    
    public DotIndicator(Context context) {
    	super(context);
    	this.context = context;
    	setDrawables();
    }

    public DotIndicator(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	setDrawables();
    }
    
    /**
     * Delegates to the two-argument constructor, so defStyle does not reach the View superclass.
     */
    public DotIndicator(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The measure specs are not consulted; size comes only from the drawable and dotCount,
    	// e.g. 8x8 dots with count 10 give 8*10 + 9*10 = 170 by 8.
    	int height = activeDot.getIntrinsicHeight();
    	int width = activeDot.getIntrinsicWidth() * dotCount + (dotCount - 1) * dotPadding;
    	setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw (Canvas canvas) {
    	super.onDraw(canvas);
    	
    	for (int i = 0; i < dotCount; i++) {
    		Drawable dot;
    		
    		// If activeDotIndex is not below dotCount, no dot matches and every dot is drawn
    		// inactive.
    		if (i == activeDotIndex ) {
    			dot = activeDot;
    		} else {
    			dot = inactiveDot;
    		}
    		
    		// A fresh coordinates object per dot recomputes bounds from the current drawable size,
    		// so nothing is cached between frames.
    		DotDrawableCoordinates coordinates = new DotDrawableCoordinates(i);
    		
    		dot.setBounds(coordinates.getLeft(), coordinates.getTop(), coordinates.getRight(), coordinates.getBottom());
    		dot.draw(canvas);
    	}
    }
    
    private void setDrawables() {
    	activeDot = context.getResources().getDrawable(defaultActiveDotResource);
    	inactiveDot = context.getResources().getDrawable(defaultInactiveDotResource);	
    }
    
    /**
     * Accepts only 0 to dotCount-1; postInvalidate lets this be called from a non-UI thread.
     */
    public void setActiveDotIndex (int index) throws IndexOutOfBoundsException {
    	if (index >= dotCount || index < 0) {
    		throw new IndexOutOfBoundsException("Index " + index + " invalid for this DotIndicator of size " + dotCount +", should be between 0 and " + (dotCount-1));
    	} else {
    		activeDotIndex = index;
    		postInvalidate();
    	}
    }
    
    public void setDotCount (int count) {
    	dotCount = count;
    	// The measured width depends on the count.
    	requestLayout();
    	postInvalidate();
    }
    
    public int getDotCount () {
    	return dotCount;
    }
    
    /**
     * Inner, non-static class so it can read the enclosing view's activeDot and dotPadding.
     */
    private class DotDrawableCoordinates {
    	private int left, top, right, bottom;
    		
    	public DotDrawableCoordinates (int dotIndex) {
    	    // Each dot starts one dot width plus one gap after the previous, e.g. index 3 with
    	    // 8-pixel dots gives 3*8 + 3*10 = 54, right 62.
    	    left = activeDot.getIntrinsicWidth() * dotIndex + (dotIndex * dotPadding);
    	    top = 0;	
    	    right = left + activeDot.getIntrinsicWidth();
    	    bottom = activeDot.getIntrinsicHeight();
    	}

    	public int getLeft () {
    		return left;
    	}
    	
    	public int getTop () {
    		return top;
    	}
    	
    	public int getRight () {
    		return right;
    	}
    	
    	public int getBottom () {
    		return bottom;
    	}
    	
    	public String toString () {
    		return "DotDrawableCoordinates=[" 
    			+ "left=" + left + "," 
    			+ "top=" + top + "," 
    			+ "right=" + right + "," 
    			+ "bottom=" + bottom 
    			+ "]";
    	}
    }
}
