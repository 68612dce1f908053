/*
 * An ImageView that always shows the family button drawable; every constructor chains to the
 * three-argument one, which sets the image.
 */
package com.bravovio.family;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FamilyButton extends ImageView {
	
	public FamilyButton(Context context) {
		this(context, null);
	}

	public FamilyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FamilyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setImageResource(R.drawable.qx_family_btn);
	}
	
}
