package com.revmob;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for a RevMob banner; ad services are not rebuilt here. A loaded banner is a plain grey
 * strip that reads "AD".
 */
public class RevMobBanner extends TextView {

	public RevMobBanner(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	public void load() {
		setText("AD");
	}
}
