/*
 * Base activity whose screen is a TitleBarLayout built with mode 0; it exposes the layout's left
 * button, right button and title to subclasses. Subclasses place their own views in the layout's
 * content frame through setChildContent, which needs onCreate to have run first.
 */
package com.sysato.videoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysato.videoeditor.layout.TitleBarLayout;

public class CommonTopActivity extends BaseActivity
{
	private TitleBarLayout mLayout;
	
	private FrameLayout mContent;
	protected TextView mBtnLeft;
	protected TextView mBtnRight;
	protected TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLayout = new TitleBarLayout(this, 0);
		setContentView(mLayout);
		
		mBtnLeft = mLayout.mBtnLeft;
		mBtnRight = mLayout.mBtnRight;
		mTitle = mLayout.mTitle;
		mContent = mLayout.mContent;
	}

	protected void setChildContent(int rid)
	{
		// With a null parent, the inflated root's layout parameters are dropped, and the content
		// frame supplies its defaults.
		View view = LayoutInflater.from(this).inflate(rid, null);
		mContent.addView(view);
	}
	
	protected void setChildContent(View view)
	{
		mContent.addView(view);
	}
}
