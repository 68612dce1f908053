/*
 * Holds the home page and the my-studio page side by side, each one screen wide, and switches
 * between them by animating this group's horizontal scroll with a Scroller. The switch methods
 * start a 500 ms scroll and set currentPage at once. computeScroll then advances the scroll on
 * each redraw until the Scroller finishes. The pages' list views, line view and family button are
 * exposed to callers.
 */
package com.sysato.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.image.HomeAvatarDisplayer;
import com.sysato.videoeditor.util.CommonUtil;
import com.bravovio.family.FamilyButton;

/**
 * 主界面的容器 类似于ViewFlipper 包括了首页和'我的工作室'两个页面
 * 通过Scroller滚动切换相应页面
 */

public class MainSwitchView extends ViewGroup {

	public static final int HOME_PAGE = 0;
	public static final int MY_STUDIO_PAGE = 1;
	private final int DURATION = 500;
	public int currentPage = HOME_PAGE;
	private int screenWidth;
	private float density;
	public MyStudioLineView mLine;
	public FamilyButton mFamilyButton; 

	private TextView tv_NickName;
	private HeadImageView avatar;

	private LayoutInflater li;
	private View home, myStudio;
	private PullToRefreshListView lv_Home, lv_MyStudio;
	// 子页面横向排列 宽度超过了屏幕
	// 通过滚动进行切换
	private Scroller mScroller;

	public MainSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();

	}

	private void initChildView() {

		screenWidth = CommonUtil.ObtainResolution().widthPixels;
		density = CommonUtil.ObtainResolution().density;

		mScroller = new Scroller(getContext());
		li = LayoutInflater.from(getContext());
		// Inflated with a null root, so the root attributes of each page layout are not applied
		// against this group.
		home = li.inflate(R.layout.item_main_home, null);
		myStudio = li.inflate(R.layout.item_main_mystudio, null);
		
		mFamilyButton = (FamilyButton)myStudio.findViewById(R.id.family);
		lv_Home = (PullToRefreshListView) home.findViewById(R.id.main_home_list);
		lv_MyStudio = (PullToRefreshListView) myStudio.findViewById(R.id.main_mystudio_list);
		mLine = (MyStudioLineView) myStudio.findViewById(R.id.main_mystudio_line);
		tv_NickName = (TextView) myStudio.findViewById(R.id.main_mystudio_nickname);
		avatar = (HeadImageView) myStudio.findViewById(R.id.main_mystudio_avatar);
		avatar.iv_HeadImageCover.setVisibility(View.INVISIBLE);

		// Child index sets page position: index 0 (home) at x 0, index 1 (studio) at x
		// screenWidth.
		addView(home);
		addView(myStudio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each page is measured with this group's own specs, so it gets the full size.
		home.measure(widthMeasureSpec, heightMeasureSpec);
		myStudio.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// With screenWidth 1080, home spans 0 to 1080 and studio spans 1080 to 2160; a scroll
			// of 1080 brings studio into view.
			getChildAt(i).layout(screenWidth * i, 0, screenWidth * (i + 1), getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while animating; postInvalidate causes another draw,
		// which calls computeScroll again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public void switchToMyStudio() {
		if (currentPage == HOME_PAGE) {
			// Scrolls from x 0 by +screenWidth. Because currentPage changes immediately, a repeat
			// call during the animation does nothing.
			mScroller.startScroll(0, 0, screenWidth, 0, DURATION);
			invalidate();
			currentPage = MY_STUDIO_PAGE;
		}
	}

	public void switchToHome() {
		if (currentPage == MY_STUDIO_PAGE) {
			// Reverse scroll, from x screenWidth back to 0.
			mScroller.startScroll(screenWidth, 0, -screenWidth, 0, DURATION);
			invalidate();
			currentPage = HOME_PAGE;
		}
	}

	public void setUserNicknameAndAvatar(String nickName, String avatarURI) {
		tv_NickName.setText(nickName);
		ImageLoader.loadImage(avatarURI, HomeAvatarDisplayer.getInstance(), avatar, 0);
	}

	public PullToRefreshListView getHomeListView() {
		return lv_Home;
	}

	public PullToRefreshListView getMyStudioListView() {
		return lv_MyStudio;
	}

}
