/*
 * A View subclass whose four constructors each pass their arguments straight to View and then call
 * postInit, the one place for setup that every construction path shares.
 */
package kr.co.mimetor.happynewyear.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BlurView extends View {

	public BlurView(Context context) {
		super(context);
		postInit();
	}

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInit();
	}

	public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		postInit();
	}

	/**
	 * The four-argument View constructor exists only from API 21, so this overload is marked for
	 * that level.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BlurView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		postInit();
	}
	
	private void postInit(){
	}
}
