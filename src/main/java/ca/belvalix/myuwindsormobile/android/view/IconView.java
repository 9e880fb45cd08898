/*
 * Draws a clickable home-screen tile with an image centered above a bold text label, and carries
 * an IconTarget describing what tapping it should open. The constructors load the drawable and
 * label, scale the text size to the screen, and then call initializeIconComponents, which builds
 * the paint and caches the image and text dimensions. onMeasure uses those cached sizes to choose
 * the view size and then calls calculateElementPositions to fix the image bounds and text baseline
 * that onDraw uses. A target is either a class-name string plus tab argument (marked internal) or
 * an Activity class plus an argument map that getIntent turns into a view Intent.
 */
package ca.belvalix.myuwindsormobile.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;

import java.util.Map;

public class IconView extends View {

	/**
	 * Static, so the color chosen by the last icon to build its paint is shared by all IconViews.
	 */
	public static int textColor = Color.BLACK; 
	
	private Drawable iconImg;
	private Paint textPaint;
	
	private int iconWidth = 0;
	private int iconHeight = 0;
	private int iconPosX = 0;
	private int iconPosY = 0;
	
	private String iconText = "?????";
	private int textWidth = 0;
	private int textHeight = 0;
	private int textDescenderHeight = 0;
	private int textAscentHeight = 0;
	private int textPosX = 0;
	private int textPosY = 0;
	/**
	 * Always 0 here, so it adds nothing to the height arithmetic in onMeasure.
	 */
	private final int textPadding = 0;
	/**
	 * Base size before setTextSize scales it; it must be scaled only once per instance.
	 */
	private int textSize = 12;
	private String fullyQualifiedTargetClass;
	private String tabArgument;
 private IconTarget iconTarget;
	/**
	 * The field initializer runs after super() and before each constructor body, so font is ready
	 * when initializeTextPaint reads it; 1 selects white text and any other value black.
	 */
	int font = UWinMobileAppSharedPreferences.getInstance().getInt("home_screen_font", 0);
	
	/* CONSTRUCTORS ****************************/
	public IconView(Context context) {
		super(context);
		this.setUpIcon(context, R.drawable.about, "IconView");
		this.initializeIconComponents();
	}
	
	public IconView (Context context, int iconImgResource, String iconText, Class<? extends Activity> targetActivity) {
		super(context);
		this.setUpIcon(context, iconImgResource, iconText, targetActivity, null);
	}
	
	public IconView (Context context, int iconImgResource, String iconText, Class<? extends Activity> targetActivity, Map<String, String> args) {
		super(context);
		this.setUpIcon(context, iconImgResource, iconText, targetActivity, args);
	}
	
	public IconView (Context context, int iconImgResource, String iconText, String targetClass) {
		super(context);
		this.setUpIcon(context, iconImgResource, iconText, targetClass, null);
	}
	
	public IconView (Context context, int iconImgResource, String iconText, String targetClass, String initialTabTag) {
		super(context);
		this.setUpIcon(context, iconImgResource, iconText, targetClass, initialTabTag);
	}
	
	/**
	 * The XML constructors keep the placeholder label and set no background or target.
	 */
	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(context);
		this.iconImg = context.getResources().getDrawable(R.drawable.about);
		this.initializeIconComponents();
	}
	
    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setTextSize(context);
		this.iconImg = context.getResources().getDrawable(R.drawable.about);
		this.initializeIconComponents();
    }
	/* END CONSTRUCTORS ****************************/

	private void setUpIcon(Context context, int iconImgResource, String iconText, String targetClass, String initialTabTag) {
		setUpIcon(context, iconImgResource, iconText);
		this.fullyQualifiedTargetClass = targetClass;
		this.tabArgument = initialTabTag;
		
		this.iconTarget = new IconTarget(fullyQualifiedTargetClass, tabArgument);
		// Runs after setUpIcon has set iconImg, iconText and textSize, because the paint and
		// cached sizes depend on all three.
		this.initializeIconComponents();
	}
	
	private void setUpIcon(Context context, int iconImgResource, String iconText, Class<? extends Activity> targetClass, Map<String, String> args) {
		setUpIcon(context, iconImgResource, iconText);
		this.iconTarget = new IconTarget(targetClass, args);
		this.initializeIconComponents();
	}
	
	private void setUpIcon(Context context, int iconImgResource, String iconText) {
		setTextSize(context);
		this.iconImg = context.getResources().getDrawable(iconImgResource);
		this.iconText = iconText;
		
		this.setBackgroundResource(R.drawable.icon_background);		
	}
	
	private void setTextSize(Context context) {	
		// Extra-large screens double the base size; others scale by scaledDensity, and the
		// compound assignment truncates the float product back to int, e.g. 12 * 1.5 = 18 and 12 *
		// 2.75 = 33.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			textSize *= 2;
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			textSize *= metrics.scaledDensity;
		}
	}
	
	private void initializeIconComponents() {
		initializeTextPaint();
		calculateIconDimensions();
		calculateTextDimensions();
		
		this.setClickable(true);
	}
	
	private void calculateIconDimensions() {
		this.iconWidth = this.iconImg.getIntrinsicWidth();
		this.iconHeight = this.iconImg.getIntrinsicHeight();
	}
	
	private void calculateTextDimensions() {
		Paint.FontMetrics m = textPaint.getFontMetrics();
		// Width and height are rounded up so the label is never clipped; ascent is negative, so
		// its ceiling rounds toward zero.
		this.textWidth = (int)Math.ceil(textPaint.measureText(iconText));
		this.textHeight = (int)Math.ceil(m.descent - m.ascent);
		this.textAscentHeight = (int)Math.ceil(m.ascent);
		this.textDescenderHeight = (int)Math.ceil(m.descent);
	}
	
	private void initializeTextPaint() {
		textPaint = new Paint();
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		switch (font) {
		case 0:
			textColor = Color.BLACK;
			break;
		case 1:
			textColor = Color.WHITE;
			break;
		default:
			textColor = Color.BLACK;
		}
		
		textPaint.setColor(textColor);
		
		 // The black shadow is applied for either text color, which keeps a white label readable
		 // on light backgrounds.
		 textPaint.setShadowLayer(1.5f, 0, 0, Color.BLACK);
		 
		this.textPaint.setTextSize(textSize);
		
		this.textPaint.setAntiAlias(true);
	}

	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	iconImg.draw(canvas);

    	canvas.drawText(iconText, textPosX, textPosY, textPaint);
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int measuredWidth;
		int measuredHeight;

		// EXACTLY takes the offered width, and AT_MOST takes it when either the image or the text
		// would not fit; otherwise the wider of the two is used.
		if (widthMode == MeasureSpec.EXACTLY
				|| (widthMode == MeasureSpec.AT_MOST && !((iconWidth <= widthSize) && (textWidth <= widthSize)))) {
			measuredWidth = widthSize;
		} else {
			if (iconWidth > textWidth) {
				measuredWidth = iconWidth;
			} else {
				measuredWidth = textWidth;
			}
		}

		// The fit test counts the descender, but the fallback height is image plus text height
		// only.
		if (heightMode == MeasureSpec.EXACTLY
				|| (heightMode == MeasureSpec.AT_MOST && ((iconHeight + textHeight + textDescenderHeight + textPadding) > heightSize))) {
			measuredHeight = heightSize;
		} else {
			measuredHeight = iconHeight + textHeight + textPadding;
		}

		this.setMeasuredDimension(measuredWidth, measuredHeight);
		// Positions are recomputed on every measure pass because they depend on the final measured
		// size.
		calculateElementPositions(measuredWidth, measuredHeight);
	}
	
	private void calculateElementPositions(int measuredWidth, int measuredHeight) {
		int widthDifferenceText = Math.abs(textWidth - measuredWidth);
		int widthDifferenceIcon = Math.abs(iconWidth - measuredWidth);
		// Half of this gap goes above the image and half below the text baseline, e.g. image 48,
		// text 16, descent 4, height 64 gives a gap of 4, image top 2 and baseline 64 - 4 - 2 =
		// 58.
		int heightDifference = Math.abs((iconHeight + textHeight + textDescenderHeight) - measuredHeight);
		
		Rect drawableArea = new Rect();
		getDrawingRect(drawableArea);
		
		// Centers the image horizontally, e.g. width 80 and image 48 give x = 16.
		iconPosX = (measuredWidth - iconWidth) / 2;		
		iconPosY = (heightDifference / 2) + 0;

		iconImg.setBounds(iconPosX, iconPosY, iconPosX + iconWidth, iconPosY + iconHeight);
		
		textPosX = (measuredWidth - textWidth) / 2;
		// drawText takes a baseline, so the descender is subtracted to keep descending letters
		// inside the view.
		textPosY = measuredHeight - textDescenderHeight - (heightDifference / 2);
	}
	
	/**
	 * Writes the mode of each measure spec to the debug log.
	 */
	private void reportSizeModes(int widthMode, int heightMode) {
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			Log.d("myuwindsormobile", "width mode for IconView is unspecified");
        } else if (widthMode == MeasureSpec.AT_MOST) {
        	Log.d("myuwindsormobile", "width mode for IconView is at_most");
        } else if (widthMode == MeasureSpec.EXACTLY) {
        	Log.d("myuwindsormobile", "width mode for IconView is exactly");
        }
		
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			Log.d("myuwindsormobile", "height mode for IconView is unspecified");
        } else if (heightMode == MeasureSpec.AT_MOST) {
        	Log.d("myuwindsormobile", "height mode for IconView is at_most");
        } else if (heightMode == MeasureSpec.EXACTLY) {
        	Log.d("myuwindsormobile", "height mode for IconView is exactly");
        }
	}
	
	public class IconTarget {
		private Class<? extends Activity> targetClass;
		private Map<String, String> args;
		private boolean internal;
		private String fullyQualifiedTargetClass;
		private String arg;
		
		/**
		 * Marked internal only when a class name is given; a null name leaves it external.
		 */
		public IconTarget (String fullyQualifiedTargetClass, String arg) {
			this.fullyQualifiedTargetClass = fullyQualifiedTargetClass;
			this.arg = arg;
			
			if (this.fullyQualifiedTargetClass != null) {
				this.internal = true;
			} else {
				this.internal = false;
			}
		}
		
		public IconTarget () {
			
		}
		
		/**
		 * Targets built from an Activity class are always external, so getIntent builds a view
		 * Intent for them.
		 */
		public IconTarget (Class<? extends Activity> targetClass, Map<String, String> args) {
			this.targetClass = targetClass;
			this.args = args;
			
			this.internal = false;
		}
		
		public boolean isInternal () {
			return this.internal;
		}
		
		public String getFullyQualifiedTargetClass() {
			return this.fullyQualifiedTargetClass;
		}
		
		public String getArg() {
			return this.arg;
		}
		
		/**
		 * Returns null for internal targets. For external ones, an args entry keyed "DATA" becomes
		 * the lowercased data URI and every other entry becomes a string extra; with no map, arg
		 * is parsed as the URI.
		 */
		public Intent  getIntent() {
			Intent intent = null;
			
			if (isInternal()) {
				intent = null;
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				
				if (this.args != null) {
					for (Map.Entry<String, String> entry : this.args.entrySet()) {
						if (entry.getKey().equals("DATA")) {
							intent.setData(Uri.parse(entry.getValue().toLowerCase()));
						} else {
							intent.putExtra(entry.getKey(), entry.getValue());
						}
					}
				} else {
					intent.setData(Uri.parse(this.arg));
				}
			}
			
			return intent;
		}
		
		public Class<? extends Activity> getTargetClass () {
			return this.targetClass;
		}
	}
	
	public String getIconText () {
		return this.iconText;
	}

	public String getTabArgument() {
		return tabArgument;
	}

	/**
	 * Lazily creates an empty, external target for icons built without one, so callers never
	 * receive null.
	 */
	public IconView.IconTarget getIconTarget() {
		if (iconTarget == null) {
			iconTarget = new IconTarget();
		}
		
		return iconTarget;		
	}
	
}
