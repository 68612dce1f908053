/*
 * A bottom control bar for a recording screen that builds every child view in code, measures each
 * one from its drawable's decoded bounds scaled by density/2, and stores that child's left, top,
 * right and bottom in an LTRB object kept in its tag. onLayout then places every child from those
 * tags. Touches on the centre shoot button report press and release through OnShootListener. Taps
 * on the two side buttons go to OnDeleteOrDoneVideoListener as delete, done or import, depending
 * on haveRecordVideo. The flags haveRecordVideo, isCanClickOkBtn and isInvoke are shared between
 * the touch handlers and the public setters.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.util.CommonUtil;

/**
 * 录像的底部控制布局
 */
public class ShootBottom extends ViewGroup implements View.OnClickListener {

	/**
	 * Decides which icon and label pair each side shows and what a side tap does; every press of
	 * the shoot button sets it to true.
	 */
	private boolean haveRecordVideo = false;// 是否已经有了录像片段
	/**
	 * Fixed ids let onClick tell the two side buttons apart; the shoot button also routes clicks
	 * to onClick, but its id is never set, so it matches neither case.
	 */
	private final static int LEFT_BTN_ID = 1;
	private final static int RIGHT_BTN_ID = 2;
	/**
	 * Called with no null check on every shoot press, so it must be set before the first touch
	 * reaches the shoot button.
	 */
	private OnShootListener shootListener;
	/**
	 * Set when a drag leaves the shoot button and onUp has already been sent, so the following UP
	 * or CANCEL does not send it a second time; it is cleared on each UP or CANCEL.
	 */
	private boolean isInvoke = false;
	/**
	 * Read when a shoot gesture ends, to decide whether the right button gets its real click and
	 * touch listeners back or gets none.
	 */
	private boolean isCanClickOkBtn = false;

	/**
	 * Put on the right button while done is disabled, so a tap only shows a prompt toast instead
	 * of reaching doneVideo.
	 */
	private View.OnClickListener mOkOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtil.Toast(R.string.shoot_toast_prompt);

		}
	};
	private View.OnTouchListener mOkOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the click listener above still fires
			// and shows the toast.
			return false;
		}
	};

	/**
	 * onDown is sent on each shoot press; onUp is sent at most once per gesture, either on release
	 * or when the finger first drags off the button.
	 */
	public interface OnShootListener {
		void onUp();

		void onDown();
	}

	/**
	 * deleteVideo comes from a left tap after recording; doneVideo or importVideo comes from a
	 * right tap, chosen by haveRecordVideo.
	 */
	public interface OnDeleteOrDoneVideoListener {
		void deleteVideo();

		void doneVideo();

		void importVideo();
	}

	/**
	 * Bounds for one child, filled by onMeasure and read by onLayout; each child gets its own
	 * instance through setTag, and onLayout casts every child's tag to this type.
	 */
	private class LTRB {
		int l;
		int t;
		int r;
		int b;
	}

	/**
	 * Taken from the screen resolution when the view is built, not from the measure spec, so the
	 * bar is always laid out to the full screen width.
	 */
	private int screenWidth = CommonUtil.ObtainResolution().widthPixels; // 屏幕宽度
	private float density = CommonUtil.ObtainResolution().density; // 屏幕密度
	private ImageView bg;
	private ImageButton ibtn_Left;
	private ImageButton ibtn_Right;
	private ImageButton ibtn_Shoot;
	private ImageView iv_TimeLpapse;
	private ImageView iv_Import;
	private ImageView iv_Delete;
	private ImageView iv_Ok;
	private TextView tv_TimeLpapse;
	private TextView tv_Import;
	private TextView tv_Delete;
	private TextView tv_Ok;
	private View.OnTouchListener leftBtnTouchListener;
	private View.OnTouchListener rightBtnTouchListener;
	private OnDeleteOrDoneVideoListener deleteListener;
	private ImageView iv_prompt;
	private Animation animation;

	public ShootBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded before initChildView because the shoot touch handler starts this animation on the
		// prompt image.
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.shoot_prompt);
		initChildView();
	}

	/**
	 * 初始化子控件
	 */
	private void initChildView() {
		// 滑动提示
		iv_prompt = new ImageView(getContext());
		iv_prompt.setBackgroundResource(R.drawable.shoot_prompt);
		iv_prompt.setTag(new LTRB());
		iv_prompt.setVisibility(View.INVISIBLE);
		// Added first, so it is drawn beneath the background and every later child.
		addView(iv_prompt);
		// 背景
		bg = new ImageView(getContext());
		bg.setBackgroundResource(R.drawable.shoot_bottom_bg);
		bg.setTag(new LTRB());
		addView(bg);
		// 延时拍摄按钮
		ibtn_Left = new ImageButton(getContext());
		ibtn_Left.setImageResource(R.drawable.shoot_leftbtn);
		ibtn_Left.setBackgroundDrawable(null);
		ibtn_Left.setTag(new LTRB());
		ibtn_Left.setId(LEFT_BTN_ID);
		ibtn_Left.setOnClickListener(this);
		ibtn_Left.setOnTouchListener(leftBtnTouchListener);
		addView(ibtn_Left);
		// 导入视频按钮
		ibtn_Right = new ImageButton(getContext());
		ibtn_Right.setImageResource(R.drawable.shoot_rightbtn);
		ibtn_Right.setBackgroundDrawable(null);
		ibtn_Right.setTag(new LTRB());
		ibtn_Right.setId(RIGHT_BTN_ID);
		ibtn_Right.setOnClickListener(this);
		// Shows the right button, and whichever icon and label pair is visible (done after
		// recording, import before), as pressed on DOWN. It restores them on UP, on CANCEL, or
		// when a MOVE leaves the button. It returns false so the tap still reaches the click
		// listener.
		rightBtnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtn_Right.setImageResource(R.drawable.shoot_rightbtn_press);
					if (haveRecordVideo) {
						iv_Ok.setImageResource(R.drawable.shoot_ok_press);
						tv_Ok.setTextColor(getContext().getResources().getColor(
								R.color.shoot_text_color));
					} else {
						iv_Import
								.setImageResource(R.drawable.shoot_import_video_press);
						tv_Import
								.setTextColor(getContext().getResources().getColor(
										R.color.shoot_text_color));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn_Right.setImageResource(R.drawable.shoot_rightbtn);
					if (haveRecordVideo) {
						iv_Ok.setImageResource(R.drawable.shoot_ok_default);
						tv_Ok.setTextColor(getContext().getResources()
								.getColor(R.color.white));
					} else {
						iv_Import.setImageResource(R.drawable.shoot_import_video);
						tv_Import
								.setTextColor(getContext().getResources().getColor(
										R.color.white));
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Event coordinates are relative to the button, so any value below 0 or past
					// its width or height means the finger has left it.
					if (event.getY() < 0 || event.getX() < 0
							|| event.getY() > v.getHeight()
							|| event.getX() > v.getWidth()) {
						// 滑动到别的位置，后还原
						ibtn_Right.setImageResource(R.drawable.shoot_rightbtn);
						if (haveRecordVideo) {
							iv_Ok.setImageResource(R.drawable.shoot_ok_default);
							tv_Ok.setTextColor(getContext().getResources()
									.getColor(R.color.white));
						} else {
							iv_Import
									.setImageResource(R.drawable.shoot_import_video);
							tv_Import.setTextColor(getContext().getResources()
									.getColor(R.color.white));

						}
					}
				}
				return false;
			}
		};

		// The right button starts with no touch handler; setHaveRecordVideo(false) at the end of
		// this method installs both its listeners.
		ibtn_Right.setOnTouchListener(null);
		addView(ibtn_Right);
		// 延时拍摄图标
		iv_TimeLpapse = new ImageView(getContext());
		iv_TimeLpapse.setImageResource(R.drawable.shoot_delete_gray);
		iv_TimeLpapse.setBackgroundDrawable(null);
		iv_TimeLpapse.setTag(new LTRB());
		addView(iv_TimeLpapse);
		// 导入视频图标
		iv_Import = new ImageView(getContext());
		iv_Import.setImageResource(R.drawable.shoot_import_video);
		iv_Import.setBackgroundDrawable(null);
		iv_Import.setTag(new LTRB());
		addView(iv_Import);
		// 删除图标
		iv_Delete = new ImageView(getContext());
		iv_Delete.setImageResource(R.drawable.shoot_delete_default);
		iv_Delete.setBackgroundDrawable(null);
		iv_Delete.setTag(new LTRB());
		addView(iv_Delete);
		// 完成图标
		iv_Ok = new ImageView(getContext());
		iv_Ok.setImageResource(R.drawable.shoot_ok_gray);
		iv_Ok.setBackgroundDrawable(null);
		iv_Ok.setTag(new LTRB());
		addView(iv_Ok);

		// 拍摄按钮
		ibtn_Shoot = new ImageButton(getContext());
		ibtn_Shoot.setImageResource(R.drawable.shoot);
		ibtn_Shoot.setBackgroundDrawable(null);
		ibtn_Shoot.setTag(new LTRB());
		ibtn_Shoot.setOnClickListener(this);
		ibtn_Shoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Every press counts as a recording, so the sides switch to delete and done
					// before onDown is sent.
					setHaveRecordVideo(true);
					ibtn_Shoot.setImageResource(R.drawable.shoot_press);
					iv_prompt.setVisibility(View.VISIBLE);
					iv_prompt.startAnimation(animation);
					// Both side buttons lose their listeners for the length of the press, so they
					// cannot be tapped while shooting.
					ibtn_Left.setOnClickListener(null);
					ibtn_Left.setOnTouchListener(null);
					ibtn_Right.setOnClickListener(null);
					ibtn_Right.setOnTouchListener(null);
					shootListener.onDown();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn_Shoot.setImageResource(R.drawable.shoot);
					iv_prompt.setVisibility(View.INVISIBLE);
					iv_prompt.clearAnimation();
					ibtn_Left.setOnClickListener(ShootBottom.this);
					ibtn_Left.setOnTouchListener(leftBtnTouchListener);
					// The right button is re-armed only when done has been allowed through
					// setCanClickOkBtn.
					if (isCanClickOkBtn) {					    
						ibtn_Right.setOnClickListener(ShootBottom.this);
						ibtn_Right.setOnTouchListener(rightBtnTouchListener);						
					} else {
						ibtn_Right.setOnClickListener(null);
						ibtn_Right.setOnTouchListener(null);
					}
					// If a drag off the button already sent onUp, it is skipped here; resetting
					// the flag afterwards lets the next gesture start fresh.
					if (!isInvoke) {
						shootListener.onUp();
					}
					isInvoke = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A drag off the button ends the shoot early with the same restore as UP.
					// Further moves outside repeat the restore, but isInvoke lets onUp go out only
					// once.
					if (event.getY() < 0 || event.getX() < 0
							|| event.getY() > v.getHeight()
							|| event.getX() > v.getWidth()) {
						// 滑动到别的位置，后还原
						ibtn_Shoot.setImageResource(R.drawable.shoot);
						iv_prompt.setVisibility(View.INVISIBLE);
						iv_prompt.clearAnimation();
						ibtn_Left.setOnClickListener(ShootBottom.this);
						ibtn_Left.setOnTouchListener(leftBtnTouchListener);
						if (isCanClickOkBtn) {							
							ibtn_Right.setOnClickListener(ShootBottom.this);
							ibtn_Right.setOnTouchListener(rightBtnTouchListener);
						} else {
							ibtn_Right.setOnClickListener(null);
							ibtn_Right.setOnTouchListener(null);
						}
						if (!isInvoke) {
							shootListener.onUp();
							isInvoke = true;
						}

					}
				}
				return false;
			}
		});
		addView(ibtn_Shoot);
		// 延时拍摄
		tv_TimeLpapse = new TextView(getContext());
		tv_TimeLpapse.setText(getContext().getResources().getString(
				R.string.shoot_delete));
		// The dimension resource is already in pixels, so the size is applied in px units.
		tv_TimeLpapse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
				.getResources().getDimension(R.dimen.text_small_size));
		tv_TimeLpapse.setTag(new LTRB());
		tv_TimeLpapse.setTextColor(Color.GRAY);
		addView(tv_TimeLpapse);
		// 导入视频
		tv_Import = new TextView(getContext());
		tv_Import.setText(getContext().getResources().getString(
				R.string.shoot_import));
		tv_Import.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
				.getResources().getDimension(R.dimen.text_small_size));
		tv_Import.setTag(new LTRB());
		tv_Import.setTextColor(Color.WHITE);
		addView(tv_Import);
		// 删除
		tv_Delete = new TextView(getContext());
		tv_Delete
				.setText(getContext().getResources().getString(
						R.string.shoot_delete));
		tv_Delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
				.getResources().getDimension(R.dimen.text_small_size));
		tv_Delete.setTag(new LTRB());
		tv_Delete.setTextColor(Color.WHITE);
		addView(tv_Delete);
		// 完成
		tv_Ok = new TextView(getContext());
		tv_Ok.setText(getContext().getResources().getString(R.string.shoot_ok));
		tv_Ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
				.getResources().getDimension(R.dimen.text_small_size));
		tv_Ok.setTag(new LTRB());
		tv_Ok.setTextColor(Color.GRAY);
		addView(tv_Ok);

		// Starts in the not-recorded state, which also wires up the right button.
		setHaveRecordVideo(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 按照屏幕密度缩放图片尺寸，背景宽度为屏幕宽度
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled, and no bitmap is kept; the same options object
		// is reused for each drawable below, so each decode overwrites the previous size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_prompt,
				options);
		// Decoded bounds are multiplied by density/2 and rounded up; for example, a width of 200
		// at density 3.0 becomes ceil(300.0) = 300.
		int iv_PromptWidth = (int) Math.ceil(options.outWidth * (density / 2.0));
		int iv_PromptHeight = (int) Math
				.ceil(options.outHeight * (density / 2.0));
		iv_prompt.measure(MeasureSpec.makeMeasureSpec(iv_PromptWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				iv_PromptHeight, MeasureSpec.EXACTLY));

		((LTRB) iv_prompt.getTag()).l = (int) Math.ceil((screenWidth - iv_PromptWidth)/2);
		((LTRB) iv_prompt.getTag()).t = 0;
		((LTRB) iv_prompt.getTag()).r = ((LTRB) iv_prompt.getTag()).l
				+ iv_PromptWidth;
		((LTRB) iv_prompt.getTag()).b = iv_PromptHeight;
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_bottom_bg,
				options);
		int bgHeight = (int) Math.ceil(options.outHeight * (density / 2.0));
		// Bottom-aligns the background with the prompt, whose height is the whole view's height;
		// for example, a prompt of 240 and a background of 180 give commonTop 60, so the
		// background spans 60 to 240.
		int commonTop = iv_PromptHeight - bgHeight;
		bg.measure(
				MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));
		((LTRB) bg.getTag()).l = 0;
		((LTRB) bg.getTag()).t = commonTop;
		((LTRB) bg.getTag()).r = screenWidth;
		((LTRB) bg.getTag()).b = bgHeight + commonTop;
		// 以倍数计算计算
		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_leftbtn,
				options);
		int ibtn_TimeLpapseHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int ibtn_TimeLpapseWidth = (int) Math.ceil(options.outWidth
				* (density / 2.0));
		// 延时拍摄按钮
		ibtn_Left.measure(
				MeasureSpec.makeMeasureSpec(ibtn_TimeLpapseWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						ibtn_TimeLpapseHeight, MeasureSpec.EXACTLY));
		((LTRB) ibtn_Left.getTag()).l = 0;
		((LTRB) ibtn_Left.getTag()).t = bgHeight - ibtn_TimeLpapseHeight
				+ commonTop;
		((LTRB) ibtn_Left.getTag()).r = ibtn_TimeLpapseWidth;
		((LTRB) ibtn_Left.getTag()).b = bgHeight + commonTop;

		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_rightbtn,
				options);
		int ibtn_ImportHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int ibtn_ImportWidth = (int) Math.ceil(options.outWidth * (density / 2.0));
		// 导入视频按钮
		ibtn_Right.measure(MeasureSpec.makeMeasureSpec(ibtn_ImportWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				ibtn_ImportHeight, MeasureSpec.EXACTLY));
		((LTRB) ibtn_Right.getTag()).l = screenWidth - ibtn_ImportWidth;
		((LTRB) ibtn_Right.getTag()).t = bgHeight - ibtn_ImportHeight
				+ commonTop;
		((LTRB) ibtn_Right.getTag()).r = screenWidth;
		((LTRB) ibtn_Right.getTag()).b = bgHeight + commonTop;

		BitmapFactory.decodeResource(getResources(),
				R.drawable.shoot_delete_gray, options);
		int iv_TimeLpapseHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int iv_TimeLpapseWidth = (int) Math.ceil(options.outWidth
				* (density / 2.0));
		// 按钮宽度的34分之5的空隙
		int margin = (int) Math.ceil(ibtn_TimeLpapseWidth * 5 / 34.0);
		iv_TimeLpapse.measure(
				MeasureSpec.makeMeasureSpec(iv_TimeLpapseWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						iv_TimeLpapseHeight, MeasureSpec.EXACTLY));
		((LTRB) iv_TimeLpapse.getTag()).l = margin;
		((LTRB) iv_TimeLpapse.getTag()).t = bgHeight - ibtn_TimeLpapseHeight
				+ commonTop;
		((LTRB) iv_TimeLpapse.getTag()).r = iv_TimeLpapseWidth + margin;
		((LTRB) iv_TimeLpapse.getTag()).b = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + commonTop;

		BitmapFactory.decodeResource(getResources(), R.drawable.shoot_import_video,
				options);
		int iv_ImportHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int iv_ImportWidth = (int) Math.ceil(options.outWidth
				* (density / 2.0));
		// 导入图标
		iv_Import.measure(MeasureSpec.makeMeasureSpec(iv_ImportWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				iv_ImportHeight, MeasureSpec.EXACTLY));
		((LTRB) iv_Import.getTag()).l = screenWidth - iv_ImportWidth
				- margin;
		((LTRB) iv_Import.getTag()).t = bgHeight
				- ibtn_ImportHeight + commonTop;
		((LTRB) iv_Import.getTag()).r = screenWidth
				- margin;
		((LTRB) iv_Import.getTag()).b = bgHeight
				- ibtn_ImportHeight + iv_ImportHeight + commonTop;

		BitmapFactory.decodeResource(getResources(),
				R.drawable.shoot_delete_default, options);
		int iv_DeleteHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int iv_DeleteWidth = (int) Math.ceil(options.outWidth
				* (density / 2.0));
		// 删除
		iv_Delete.measure(MeasureSpec.makeMeasureSpec(iv_DeleteWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				iv_DeleteHeight, MeasureSpec.EXACTLY));
		((LTRB) iv_Delete.getTag()).l = margin;
		((LTRB) iv_Delete.getTag()).t = bgHeight - ibtn_TimeLpapseHeight
				+ commonTop;
		((LTRB) iv_Delete.getTag()).r = iv_TimeLpapseWidth + margin;
		((LTRB) iv_Delete.getTag()).b = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + commonTop;

		BitmapFactory.decodeResource(getResources(),
				R.drawable.shoot_ok_default, options);
		int iv_OkHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int iv_OkWidth = (int) Math.ceil(options.outWidth
				* (density / 2.0));
		// 完成
		iv_Ok.measure(MeasureSpec.makeMeasureSpec(iv_OkWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				iv_OkHeight, MeasureSpec.EXACTLY));
		((LTRB) iv_Ok.getTag()).l = screenWidth - iv_ImportWidth
				- margin;
		((LTRB) iv_Ok.getTag()).t = bgHeight
				- ibtn_ImportHeight + commonTop;
		((LTRB) iv_Ok.getTag()).r = screenWidth
				- margin;
		((LTRB) iv_Ok.getTag()).b = bgHeight
				- ibtn_ImportHeight + iv_ImportHeight + commonTop;

		BitmapFactory.decodeResource(getResources(), R.drawable.shoot, options);
		int ibtn_ShootHeight = (int) Math.ceil(options.outHeight
				* (density / 2.0));
		int ibtn_ShootWidth = (int) Math.ceil(options.outWidth * (density / 2.0));
		// 拍摄按钮
		ibtn_Shoot.measure(MeasureSpec.makeMeasureSpec(ibtn_ShootWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				ibtn_ShootHeight, MeasureSpec.EXACTLY));
		((LTRB) ibtn_Shoot.getTag()).l = (int) Math.ceil((screenWidth - ibtn_ShootWidth)/2);
		((LTRB) ibtn_Shoot.getTag()).t = bgHeight - ibtn_ShootHeight
				+ commonTop;
		((LTRB) ibtn_Shoot.getTag()).r = (int) Math.ceil((screenWidth - ibtn_ShootWidth)/2)
				+ ibtn_ShootWidth;
		((LTRB) ibtn_Shoot.getTag()).b = bgHeight + commonTop;
		
		// Horizontal centre of the left icon; the right-side labels mirror it as screenWidth -
		// centerPoint. For example, a margin of 25 and an icon width of 90 give 70, so right
		// labels centre at 1010 on a 1080 screen.
		int centerPoint = margin + (int) Math.ceil(iv_TimeLpapseWidth / 2);
		// 延时拍摄
		tv_TimeLpapse
				.measure(MeasureSpec.makeMeasureSpec(screenWidth,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						bgHeight, MeasureSpec.AT_MOST));
		((LTRB) tv_TimeLpapse.getTag()).l = (int) Math.ceil(centerPoint - tv_TimeLpapse.getMeasuredWidth() / 2);
		((LTRB) tv_TimeLpapse.getTag()).t = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + commonTop;
		((LTRB) tv_TimeLpapse.getTag()).r = ((LTRB) tv_TimeLpapse.getTag()).l
				+ tv_TimeLpapse.getMeasuredWidth();
		((LTRB) tv_TimeLpapse.getTag()).b = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + tv_TimeLpapse.getMeasuredHeight() + commonTop;
		// 导入视频
		tv_Import
				.measure(MeasureSpec.makeMeasureSpec(screenWidth,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						bgHeight, MeasureSpec.AT_MOST));
		((LTRB) tv_Import.getTag()).l = screenWidth - centerPoint
				- (int) Math.ceil(tv_Import.getMeasuredWidth() / 2);
		((LTRB) tv_Import.getTag()).t = bgHeight - ibtn_ImportHeight
				+ iv_ImportHeight + commonTop;
		((LTRB) tv_Import.getTag()).r = screenWidth - centerPoint
				+ (int) Math.ceil(tv_Import.getMeasuredWidth() / 2);
		((LTRB) tv_Import.getTag()).b = bgHeight - ibtn_ImportHeight
				+ iv_ImportHeight + tv_TimeLpapse.getMeasuredHeight() + commonTop;
		// 删除
		tv_Delete
				.measure(MeasureSpec.makeMeasureSpec(screenWidth,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						bgHeight, MeasureSpec.AT_MOST));
		((LTRB) tv_Delete.getTag()).l = (int) Math.ceil(centerPoint - tv_Delete.getMeasuredWidth() / 2);
		((LTRB) tv_Delete.getTag()).t = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + commonTop;
		((LTRB) tv_Delete.getTag()).r = ((LTRB) tv_Delete.getTag()).l
				+ tv_Delete.getMeasuredWidth();
		((LTRB) tv_Delete.getTag()).b = bgHeight - ibtn_TimeLpapseHeight
				+ iv_TimeLpapseHeight + tv_Delete.getMeasuredHeight() + commonTop;
		// 完成
		tv_Ok
				.measure(MeasureSpec.makeMeasureSpec(screenWidth,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						bgHeight, MeasureSpec.AT_MOST));
		((LTRB) tv_Ok.getTag()).l = screenWidth - centerPoint
				- (int) Math.ceil(tv_Ok.getMeasuredWidth() / 2);
		((LTRB) tv_Ok.getTag()).t = bgHeight - ibtn_ImportHeight
				+ iv_ImportHeight + commonTop;
		((LTRB) tv_Ok.getTag()).r = screenWidth - centerPoint
				+ (int) Math.ceil(tv_Ok.getMeasuredWidth() / 2);
		((LTRB) tv_Ok.getTag()).b = bgHeight - ibtn_ImportHeight
				+ iv_ImportHeight + tv_TimeLpapse.getMeasuredHeight() + commonTop;
		// The bar is as tall as the prompt image, so that drawable sets the height of the whole
		// view.
		setMeasuredDimension(
				MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(iv_PromptHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the l and t passed in and places each child at its tag bounds, relative to this
		// view. This needs onMeasure to have run first and every child to carry an LTRB tag.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(((LTRB) getChildAt(i).getTag()).l,
					((LTRB) getChildAt(i).getTag()).t,
					((LTRB) getChildAt(i).getTag()).r,
					((LTRB) getChildAt(i).getTag()).b);
		}
	}

	/**
	 * 设置是否进行过录像
	 * 
	 * @param haveRecordVideo
	 *            是否进行过录像
	 */
	public void setHaveRecordVideo(boolean haveRecordVideo) {
		this.haveRecordVideo = haveRecordVideo;
		// INVISIBLE keeps each slot's space, so swapping a pair does not change the measured
		// layout.
		if (haveRecordVideo) {
			iv_Delete.setVisibility(View.VISIBLE);
			tv_Delete.setVisibility(View.VISIBLE);
			iv_TimeLpapse.setVisibility(View.INVISIBLE);
			tv_TimeLpapse.setVisibility(View.INVISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			tv_Ok.setVisibility(View.VISIBLE);
			iv_Import.setVisibility(View.INVISIBLE);
			tv_Import.setVisibility(View.INVISIBLE);
		} else {
			iv_Delete.setVisibility(View.INVISIBLE);
			tv_Delete.setVisibility(View.INVISIBLE);
			iv_TimeLpapse.setVisibility(View.VISIBLE);
			tv_TimeLpapse.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.INVISIBLE);
			tv_Ok.setVisibility(View.INVISIBLE);
			iv_Import.setVisibility(View.VISIBLE);
			tv_Import.setVisibility(View.VISIBLE);
			// Only the not-recorded branch re-arms the right button; the recorded branch leaves
			// its listeners as the shoot handler or setCanClickOkBtn set them.
			ibtn_Right.setOnClickListener(this);
			ibtn_Right.setOnTouchListener(rightBtnTouchListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case LEFT_BTN_ID:
			// 清除当前录像
			if (haveRecordVideo) {
				deleteListener.deleteVideo();
			}
			break;
		case RIGHT_BTN_ID:
			// 如果没有视频，跳到选择视频界面
			// 当有视频时，选择按钮是合并各个录像片段输出为一个视频
			if (haveRecordVideo) {
				deleteListener.doneVideo();
			} else {
				deleteListener.importVideo();
			}
			break;
		}
	}

	public void setOnShootListener(OnShootListener listener) {
		// Must be set before the shoot button is touched; onDown and onUp are called on it with no
		// null check.
		this.shootListener = listener;
	}

	public void setOnDeleteListener(OnDeleteOrDoneVideoListener listener) {
		// Must be set before a side button can be tapped, since onClick calls it with no null
		// check.
		this.deleteListener = listener;
	}

	/**
	 * 设置完成按钮可点击
	 * 
	 * @param isCanClickOkBtn
	 *            isCanClickOkBtn为true时可点击，否则不可点击
	 */
	public void setCanClickOkBtn(boolean isCanClickOkBtn) {
		// Stores the flag read when a shoot gesture ends, and resets the right button image to its
		// normal look.
		this.isCanClickOkBtn = isCanClickOkBtn;
	    ibtn_Right.setImageResource(R.drawable.shoot_rightbtn);
	    if (isCanClickOkBtn) {
            iv_Ok.setImageResource(R.drawable.shoot_ok_default);
            tv_Ok.setTextColor(getContext().getResources().getColor(R.color.white));
            // These listeners replace any set before, whatever haveRecordVideo is, so the right
            // button reaches onClick again.
            ibtn_Right.setOnTouchListener(rightBtnTouchListener);
            ibtn_Right.setOnClickListener(this);
        } else {
            tv_Ok.setTextColor(Color.GRAY);
            iv_Ok.setImageResource(R.drawable.shoot_ok_gray);
            // When disabled, the done visuals turn grey and a right tap only shows the toast.
            ibtn_Right.setOnTouchListener(mOkOnTouchListener);
            ibtn_Right.setOnClickListener(mOkOnClickListener);   
        }
    }
}
