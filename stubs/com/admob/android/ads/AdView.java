// Stand-in for the AdMob ad library's view: the ad service is not rebuilt here. It is an empty
// view that the layout inflates and the game shows, hides and moves; it never loads or shows an ad.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
