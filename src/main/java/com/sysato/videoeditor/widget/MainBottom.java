/*
 * Builds a fixed bottom bar: a full-width background strip, three image buttons, and two icon
 * images drawn over the side buttons. Every child's size comes from its drawable's decoded bounds
 * times density/2.0, and its position is fixed once in the constructor. onMeasure forces each
 * child to exactly that size, and onLayout re-applies the stored bounds. onTouch swaps pressed and
 * default drawables per button id. changeBtnStatus marks one side as selected.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

/**
 * 首页底部
 * 包括home和mystudio两个button，以及中间的摄像button
 */
public class MainBottom extends ViewGroup implements View.OnTouchListener {

	/**
	 * These ids are both the buttons' view ids and the keys onTouch switches on, so a click
	 * listener can tell the buttons apart with v.getId().
	 */
	public static final int MY_STUDIO_BTN_ID = 1;
	public static final int HOME_BTN_ID = 2;
	public static final int SHOOT_BTN_ID = 3;
	/**
	 * Read in a field initializer, so it is set before the constructor calls initChildView. It is
	 * never refreshed afterwards.
	 */
	private int screenWidth = CommonUtil.ObtainResolution().widthPixels;
	/**
	 * Used as the factor density/2.0 on every size. For example, at density 3 a bitmap bound of
	 * 100 becomes ceil(100 * 1.5) = 150.
	 */
	private float density = CommonUtil.ObtainResolution().density;
	
	private ImageButton ibtn_MyStudio;
	private ImageButton ibtn_Shoot;
	private ImageButton ibtn_Home;
	private ImageView bg;
	private ImageView iv_MyStudio;
	private ImageView iv_Home;
	
	private int shootWidth;
	private int leftBtnWidth;
	private int rightBtnWidth;
	private int leftBtnHeight;
	private int rightBtnHeight;
	private int bgHeight;
	private int widgetHeight;
	private int homeHeight;
	private int homeWidth;
	private int mystudioHeight;
	private int mystudioWidth;
	private int marginHomeX;
	private int marginMyStudioX;
	private int marginTop;
	
	public MainBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initChildView();
		
	}

	/**
	 * Children are added in drawing order: background first, then buttons, then the icons last so
	 * they draw on top of the side buttons.
	 */
	private void initChildView() {

		bg = new ImageView(getContext());
		bg.setBackgroundResource(R.drawable.main_bottom_bg);
		addView(bg);

		ibtn_Home = new ImageButton(getContext());
		ibtn_Home.setImageResource(R.drawable.main_bottom_leftbtn_default);
		ibtn_Home.setBackgroundDrawable(null);
		ibtn_Home.setId(HOME_BTN_ID);
		ibtn_Home.setOnTouchListener(this);
		addView(ibtn_Home);

		ibtn_MyStudio = new ImageButton(getContext());
		ibtn_MyStudio.setImageResource(R.drawable.main_bottom_rightbtn_default);
		ibtn_MyStudio.setBackgroundDrawable(null);
		ibtn_MyStudio.setId(MY_STUDIO_BTN_ID);
		ibtn_MyStudio.setOnTouchListener(this);
		addView(ibtn_MyStudio);

		ibtn_Shoot = new ImageButton(getContext());
		ibtn_Shoot.setImageResource(R.drawable.main_shoot_default);
		ibtn_Shoot.setBackgroundDrawable(null);
		ibtn_Shoot.setId(SHOOT_BTN_ID);
		ibtn_Shoot.setOnTouchListener(this);
		addView(ibtn_Shoot);
		
		iv_Home = new ImageView(getContext());
		// The home icon starts in its pressed image, so home looks selected before changeBtnStatus
		// is ever called.
		iv_Home.setImageResource(R.drawable.main_home_press);
		iv_Home.setBackgroundDrawable(null);
		addView(iv_Home);
		
		iv_MyStudio = new ImageView(getContext());
		iv_MyStudio.setImageResource(R.drawable.main_mystudio_default);
		iv_MyStudio.setBackgroundDrawable(null);
		addView(iv_MyStudio);
		
		//Option defined for measure bitmap
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeResource only fills outWidth and outHeight. The same
		// options object is reused, and each decode overwrites those fields before they are read.
		optionsSize.inJustDecodeBounds = true;
		
		// Vertical offset of both icons below the home button's top, e.g. 42 at density 2 and 63
		// at density 3.
		marginTop = (int) Math.ceil(42 * (density/2.0));
		
		//shoot
		BitmapFactory.decodeResource(getResources(), R.drawable.main_shoot_default, optionsSize);
		shootWidth = (int) Math.ceil(optionsSize.outWidth * (density/2.0));
		// The shoot bitmap's height sets the whole bar's height. Every other child is
		// bottom-aligned to it.
		widgetHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		
		// Centres the shoot button: with screenWidth 1080 and shootWidth 300, it spans 390 to 690.
		ibtn_Shoot.setLeft((screenWidth - shootWidth) / 2);
		ibtn_Shoot.setTop(0);
		ibtn_Shoot.setRight(ibtn_Shoot.getLeft() + shootWidth);
		ibtn_Shoot.setBottom(widgetHeight);
		
		//bg
		BitmapFactory.decodeResource(getResources(), R.drawable.main_bottom_bg, optionsSize);
		bgHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		
		bg.setLeft(0);
		// The background is bottom-aligned and spans the full screen width.
		bg.setTop(widgetHeight - bgHeight);
		bg.setRight(screenWidth);
		bg.setBottom(widgetHeight);
		
		//home
		BitmapFactory.decodeResource(getResources(), R.drawable.main_bottom_leftbtn_default, optionsSize);
		leftBtnHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		leftBtnWidth = (int) Math.ceil(optionsSize.outWidth * (density/2.0));
		
		ibtn_Home.setLeft(0);
		ibtn_Home.setTop(widgetHeight - leftBtnHeight);
		ibtn_Home.setRight(leftBtnWidth);
		ibtn_Home.setBottom(widgetHeight);
		
		//mystudio
		BitmapFactory.decodeResource(getResources(), R.drawable.main_bottom_rightbtn_default, optionsSize);
		rightBtnHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		rightBtnWidth = (int) Math.ceil(optionsSize.outWidth * (density/2.0));
		
		ibtn_MyStudio.setLeft(screenWidth - rightBtnWidth);
		ibtn_MyStudio.setTop(widgetHeight - rightBtnHeight);
		ibtn_MyStudio.setRight(screenWidth);
		ibtn_MyStudio.setBottom(widgetHeight);
		
		//home_img
		BitmapFactory.decodeResource(getResources(), R.drawable.main_home_default, optionsSize);
		// Sized from the default home image while the pressed image is shown first. Exact
		// measuring keeps both images in this one box.
		homeHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		homeWidth = (int) Math.ceil(optionsSize.outWidth * (density/2.0));
		
		marginHomeX = (int) Math.ceil(30 * (density/2.0));
		
		iv_Home.setLeft(marginHomeX);
		// Both icons share this top, derived from the home button's top.
		iv_Home.setTop(marginTop + ibtn_Home.getTop());
		iv_Home.setRight(marginHomeX + homeWidth);
		iv_Home.setBottom(iv_Home.getTop() + homeHeight);
		
		//mystudio_img
		BitmapFactory.decodeResource(getResources(), R.drawable.main_mystudio_default, optionsSize);
		mystudioHeight = (int) Math.ceil(optionsSize.outHeight * (density/2.0));
		mystudioWidth = (int) Math.ceil(optionsSize.outWidth * (density/2.0));
		
		// Horizontal offset measured from the studio button's left edge, whereas the home icon is
		// offset from x 0.
		marginMyStudioX = (int) Math.ceil(153 * (density/2.0));
		
		iv_MyStudio.setLeft(ibtn_MyStudio.getLeft() + marginMyStudioX);
		iv_MyStudio.setTop(marginTop + ibtn_Home.getTop());
		iv_MyStudio.setRight(iv_MyStudio.getLeft() + mystudioWidth);
		iv_MyStudio.setBottom(iv_Home.getTop() + mystudioHeight);
		
	}

	/**
	 * Children are measured to the sizes computed in the constructor, ignoring the parent's specs.
	 * The bar itself is forced to screenWidth by widgetHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		ibtn_Shoot.measure(MeasureSpec.makeMeasureSpec(shootWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));
		
		bg.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));
		
		ibtn_Home.measure(MeasureSpec.makeMeasureSpec(leftBtnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(leftBtnHeight, MeasureSpec.EXACTLY));
		
		ibtn_MyStudio.measure(MeasureSpec.makeMeasureSpec(rightBtnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(rightBtnHeight, MeasureSpec.EXACTLY));
				
		iv_Home.measure(MeasureSpec.makeMeasureSpec(homeWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(homeHeight, MeasureSpec.EXACTLY));
		
		iv_MyStudio.measure(MeasureSpec.makeMeasureSpec(mystudioWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mystudioHeight, MeasureSpec.EXACTLY));
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(widgetHeight, MeasureSpec.EXACTLY));
		
	}

	/**
	 * Ignores l, t, r, b and lays each child at the bounds it already holds from the constructor,
	 * so positions never move.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(getChildAt(i).getLeft(), getChildAt(i).getTop(), getChildAt(i).getRight(),
					getChildAt(i).getBottom());
		}
	}
	

	/**
	 * On DOWN the pressed image is shown; UP or CANCEL restores the default. Returning false lets
	 * each button's own touch handling run, so its click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (v.getId()) {
		case MY_STUDIO_BTN_ID:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				iv_MyStudio.setImageResource(R.drawable.main_mystudio_press);
				ibtn_MyStudio.setImageResource(R.drawable.main_bottom_rightbtn_press);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				iv_MyStudio.setImageResource(R.drawable.main_mystudio_default);
				ibtn_MyStudio.setImageResource(R.drawable.main_bottom_rightbtn_default);
				break;
			case MotionEvent.ACTION_MOVE:
				// Event coordinates are relative to the button, so a value below 0 or past its
				// width or height means the finger left it. Moving back inside does not restore
				// the pressed image.
				if (event.getY() < 0 || event.getX() < 0
						|| event.getY() > v.getHeight() || event.getX() > v.getWidth()) {
					iv_MyStudio.setImageResource(R.drawable.main_mystudio_default);
					ibtn_MyStudio.setImageResource(R.drawable.main_bottom_rightbtn_default);
				}
				break;

			default:
				break;
			}
			break;
		case HOME_BTN_ID:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				iv_Home.setImageResource(R.drawable.main_home_press);
				ibtn_Home.setImageResource(R.drawable.main_bottom_leftbtn_press);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				iv_Home.setImageResource(R.drawable.main_home_default);
				ibtn_Home.setImageResource(R.drawable.main_bottom_leftbtn_default);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0 || event.getX() < 0
						|| event.getY() > v.getHeight() || event.getX() > v.getWidth()) {
					iv_Home.setImageResource(R.drawable.main_home_default);
					ibtn_Home.setImageResource(R.drawable.main_bottom_leftbtn_default);
				}
				break;

			default:
				break;
			}
			break;
		case SHOOT_BTN_ID:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ibtn_Shoot.setImageResource(R.drawable.main_shoot_press);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				ibtn_Shoot.setImageResource(R.drawable.main_shoot_default);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0 || event.getX() < 0
						|| event.getY() > v.getHeight() || event.getX() > v.getWidth()) {
					ibtn_Shoot.setImageResource(R.drawable.main_shoot_default);
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * The listener goes to the three buttons, not to this group.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		ibtn_Home.setOnClickListener(clickListener);
		ibtn_MyStudio.setOnClickListener(clickListener);
		ibtn_Shoot.setOnClickListener(clickListener);
	}

	/**
	 * The selected side loses its touch listener so its pressed icon stays put, while the other
	 * side regains it. Any id other than HOME_BTN_ID selects my studio.
	 */
	public void changeBtnStatus(int id) {
		if (id == HOME_BTN_ID) {
			ibtn_Home.setOnTouchListener(null);
			ibtn_MyStudio.setOnTouchListener(this);
			iv_Home.setImageResource(R.drawable.main_home_press);
			iv_MyStudio.setImageResource(R.drawable.main_mystudio_default);
		} else {
			ibtn_Home.setOnTouchListener(this);
			ibtn_MyStudio.setOnTouchListener(null);
			iv_Home.setImageResource(R.drawable.main_home_default);
			iv_MyStudio.setImageResource(R.drawable.main_mystudio_press);
		}
	}
}
