/*
 * Runs the app's main screen, which has two pull-to-refresh lists: a paged feed of square videos
 * and the user's own uploaded videos grouped by date. Web results arrive in onDataLoadFinished,
 * which only picks a message code and posts it to mHandler. handleMessage then dismisses the
 * progress dialog, copies the stored response into the lists and updates the adapters. Home paging
 * uses homePageNumber and squareData.total_page, and the studio list is rebuilt from the local
 * share database after server entries are synced into it. initData, onResume and the callbacks
 * rely on the views, listeners and studio adapter that initView creates.
 */
package com.sysato.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sysato.videoeditor.adapter.HomeAdapter;
import com.sysato.videoeditor.adapter.MyStudioAdapter;
import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.data.WebServiceConfigure;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.global.TCClickConstant;
import com.sysato.videoeditor.model.GetSquareVideoModel;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.model.UploadVideoListModel;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.util.NewVersionListener;
import com.sysato.videoeditor.util.UpdateUtils;
import com.sysato.videoeditor.webservice.VideoWebService;
import com.sysato.videoeditor.webservice.WebService;
import com.sysato.videoeditor.widget.MainBottom;
import com.sysato.videoeditor.widget.MainSwitchView;
import com.sysato.web.WebListener;
import com.bravovio.family.FamilyActivity;
import com.bravovio.family.FamilyButton;
import com.bravovio.tcclick.TCClick;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements OnClickListener,
		WebListener {
	public static final String TAG = MainActivity.class.getCanonicalName();

	// Constant
	private static final String BUNDLE_PAGE_NUMBER = "page_number";

	// 请求成功,消息
	private static final int HANDLE_SUCCESS_REFRESH_SQUARE = 0;
	private static final int HANDLE_SUCCESS_GET_MORE_SQUARE = 1;

	// 请求失败,消息
	private static final int HANDLE_ERROR_GET_SQUARE = 2;
	/**
	 * Codes for the studio list: on success or failure the list is rebuilt from the local
	 * database, and only success syncs server entries into it first.
	 */
	private static final int HANDLE_SUCCESS_GET_USER_DATA = 3;
	private static final int HANDLE_ERROR_GET_USER_DATA = 4;

	/**
	 * Created in initView, and handleMessage dismisses it for every message, so any handled result
	 * closes it whether or not it was shown.
	 */
	private ProgressDialog progress;
	private MainBottom bottom;
	private MainSwitchView switchView;

	// 家庭主页
	private FamilyButton mFamily;

	private PullToRefreshListView lv_Home, lv_MyStudio;
	private HomeAdapter homeAdapter;
	private MyStudioAdapter myStudioAdapter;

	/**
	 * Stays true until the first page-0 load succeeds; while true, onResume starts a refresh
	 * whenever the home page is showing.
	 */
	private boolean isNeedRefreshSquare = true;
	/**
	 * Removed from lv_Home once the last page is loaded, so scrolling to the bottom stops asking
	 * for more pages.
	 */
	private OnLastItemVisibleListener homeOnLastItemVisibleListener;
	/**
	 * Zero-based index of the last loaded square page: reset to 0 on refresh and raised by one on
	 * each load-more success.
	 */
	private int homePageNumber = 0;

	/**
	 * Most recent square response; handleMessage reads data, total_page and message from it, so it
	 * must be assigned before the message is posted.
	 */
	private GetSquareVideoModel squareData;
	private UploadVideoListModel userData;

	private ArrayList<GetSquareVideoModel.Data> squareDataList = new ArrayList<GetSquareVideoModel.Data>();
	private ArrayList<ShareVideoModel> userDataList = new ArrayList<ShareVideoModel>();
	
	/**
	 * Rows for the studio adapter, each holding up to three videos from the same day.
	 */
	private ArrayList<ArrayList<ShareVideoModel>> myStudioAdapterData = new ArrayList<ArrayList<ShareVideoModel>>();

	/**
	 * One flag per row of myStudioAdapterData, at the same index: SHOW_DATE for the first row of a
	 * day and DO_NOT_SHOW_DATE for its overflow rows.
	 */
	private ArrayList<Integer> showDateLable = new ArrayList<Integer>();

	/**
	 * 新版本更新监听
	 */
	private NewVersionListener mVersionListener = new NewVersionListener() {

		@Override
		public void existNewVersion() {
			// When Setting.sVersionInfo is null, onCreateDialog returns null and nothing is shown.
			showDialog(DIALOG_CONFIRM_UPDATE);
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		progress.dismiss();
		switch (msg.what) {
		case HANDLE_SUCCESS_REFRESH_SQUARE:
			// Refresh builds a new adapter over the cleared list and returns paging to page 0.
			isNeedRefreshSquare = false;
			squareVideoDataToArrayList(true);
			homePageNumber = 0;
			homeAdapter = new HomeAdapter(this, squareDataList,
					homeOnLastItemVisibleListener);
			homeAdapter.setShowPrompt(false);

			// total_page is a count while homePageNumber is zero-based, so with total_page 3
			// paging ends once page 2 has loaded (2 + 1 == 3).
			if (squareData.total_page == homePageNumber + 1) {
				// 加载完成
				homeAdapter.setNoMoreData(true);
				lv_Home.setOnLastItemVisibleListener(null);
			} else {
				homeAdapter.setNoMoreData(false);
				lv_Home.setOnLastItemVisibleListener(homeOnLastItemVisibleListener);
			}

			lv_Home.setAdapter(homeAdapter);
			break;
		case HANDLE_SUCCESS_GET_MORE_SQUARE:
			// Raised before appending, on the premise that this response is for the page after the
			// current one, as the last-item listener requests.
			homePageNumber++;
			squareVideoDataToArrayList(false);
			homeAdapter.setShowPrompt(false);

			if (squareData.total_page == homePageNumber + 1) {
				// 加载完成
				homeAdapter.setNoMoreData(true);
				lv_Home.setOnLastItemVisibleListener(null);
			} else {
				homeAdapter.setNoMoreData(false);
				lv_Home.setOnLastItemVisibleListener(homeOnLastItemVisibleListener);
			}

			homeAdapter.notifyDataSetChanged();
			break;
		case HANDLE_ERROR_GET_SQUARE:
			// homeAdapter is still null if no refresh has succeeded yet.
			if (homeAdapter != null) {
				homeAdapter.setShowPrompt(true);
				homeAdapter.notifyDataSetChanged();
			}
			CommonUtil.Toast(squareData.message);
			break;
		case HANDLE_SUCCESS_GET_USER_DATA:
			// Passing true syncs the server list into the database before the rows are rebuilt
			// from it.
			userDataToArrayList(true);
			myStudioAdapter.notifyDataSetChanged();

			// The divider line is visible only while there is at least one row.
			if (myStudioAdapterData.size() != 0) {
				switchView.mLine.setVisibility(View.VISIBLE);
			} else {
				switchView.mLine.setVisibility(View.GONE);
			}
			break;
		case HANDLE_ERROR_GET_USER_DATA:
			// On failure nothing is synced, and the rows show only what is already stored locally.
			userDataToArrayList(false);
			myStudioAdapter.notifyDataSetChanged();

			if (myStudioAdapterData.size() != 0) {
				switchView.mLine.setVisibility(View.VISIBLE);
			} else {
				switchView.mLine.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The update check reports through mVersionListener, which opens the update dialog.
		checkNewVersion();
	}

	// 检查是否有新版本
	private void checkNewVersion() {
		UpdateUtils.checkUpdate(getApplicationContext(), mVersionListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends an exit_app action broadcast whenever this activity is destroyed.
		Intent intent = new Intent("com.sysato.videoeditor.intent.action.exit_app");
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the request code is ignored.
		if (resultCode == Constant.RESULT_SHARE_FINISH) {
			// 跳转到我的发布界面
			bottom.changeBtnStatus(MainBottom.MY_STUDIO_BTN_ID);
			switchView.switchToMyStudio();
		}

	}

	@Override
	protected void initView() {
		progress = CommonUtil.ProgressDialog(this,
				getResources().getString(R.string.loading), false);
		bottom = (MainBottom) findViewById(R.id.main_bottom);
		bottom.setOnClickListener(this);

		switchView = (MainSwitchView) findViewById(R.id.main_switch_view);
		mFamily = switchView.mFamilyButton;

		// 首页
		if (Setting.getHasFamily()) {
			mFamily.setVisibility(View.VISIBLE);
		} else {
			mFamily.setVisibility(View.GONE);
		}

		// Pulling down always reloads page 0, which replaces the feed.
		lv_Home = switchView.getHomeListView();
		lv_Home.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 第0页，刷新
				loadSquareData(0);
			}
		});

		homeOnLastItemVisibleListener = new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 加载更多
				loadSquareData(homeAdapter == null ? 0 : homePageNumber + 1);
			}
		};

		lv_Home.setOnLastItemVisibleListener(homeOnLastItemVisibleListener);

		// homeAdapter is normally still null here, so the list starts empty.
		lv_Home.setAdapter(homeAdapter);

		// 我的工作
		lv_MyStudio = switchView.getMyStudioListView();
		lv_MyStudio.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				if (!TextUtils.isEmpty(Setting.sFacebookId)) {
					VideoWebService.getUserUploadFilesList(Setting.sFacebookId,
							MainActivity.this);
				} else {
					lv_MyStudio.onRefreshComplete();
				}
			}
		});

		// The adapter holds these two list objects. userDataToArrayList clears and refills them
		// instead of replacing them, which keeps the adapter and the data in step.
		myStudioAdapter = new MyStudioAdapter(this, myStudioAdapterData,showDateLable);

	}

	@Override
	protected void initData() {
		lv_Home.setAdapter(null);
		lv_MyStudio.setAdapter(myStudioAdapter);

		if (myStudioAdapterData.size() != 0) {
			switchView.mLine.setVisibility(View.VISIBLE);
		} else {
			switchView.mLine.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (switchView.currentPage == MainSwitchView.HOME_PAGE) {
			// The 500 ms delay puts the list into its refreshing state, so page 0 loads through
			// the same refresh listener a pull uses.
			if (isNeedRefreshSquare) {
				// 刷新
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv_Home.setState(State.REFRESHING, true);
					}
				}, 500);
			}
		} else if (switchView.currentPage == MainSwitchView.MY_STUDIO_PAGE) {
			// 刷新
			progress.show();
			VideoWebService.getUserUploadFilesList(Setting.sFacebookId, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case MainBottom.MY_STUDIO_BTN_ID:
			// 我的工作
			if (checkShowLogin()) {
				bottom.changeBtnStatus(MainBottom.MY_STUDIO_BTN_ID);
				switchView.switchToMyStudio();
				progress.show();
				VideoWebService.getUserUploadFilesList(Setting.sFacebookId,
						this);

				// 设置个人头像与昵称
				switchView.setUserNicknameAndAvatar(
						AccountKeeper.readUserName(this),
						AccountKeeper.getUserHeaderUrl(AccountKeeper
								.readUserId(this)));

			}
			break;
		case MainBottom.HOME_BTN_ID:
			// 首页
			bottom.changeBtnStatus(MainBottom.HOME_BTN_ID);
			switchView.switchToHome();
			break;
		case MainBottom.SHOOT_BTN_ID:
			// 拍摄
			if (checkShowLogin()) {
				TCClick.event(TCClickConstant.ENTER_SHOOT_CLICK);
				Intent it = new Intent(this, ShootActivity.class);
				// onActivityResult does not test this request code.
				startActivityForResult(it, 100001);
			}
			break;
		}
	}

	@Override
	public void onDataLoadFinished(int service, Bundle params, Object result) {
		// Both lists report here and are told apart by service id. onRefreshComplete stops the
		// pull indicator whatever the outcome.
		if (service == WebServiceConfigure.GET_SQUARE_VIDEO_ID) {
			lv_Home.onRefreshComplete();
			if (result != null) {
				squareData = (GetSquareVideoModel) result;
				if (squareData.status.equals(STATUS_SUCCESS)) {

					// 第0页，刷新
					if (params.getInt(BUNDLE_PAGE_NUMBER) == 0) {
						mHandler.sendEmptyMessage(HANDLE_SUCCESS_REFRESH_SQUARE);
					} else {
						mHandler.sendEmptyMessage(HANDLE_SUCCESS_GET_MORE_SQUARE);
					}
				} else {
					mHandler.sendEmptyMessage(HANDLE_ERROR_GET_SQUARE);
				}

			} else {
				if (homeAdapter != null) {
					homeAdapter.setShowPrompt(true);
					homeAdapter.notifyDataSetChanged();
				}
				// The base class shows the network error; here it only closes the loading dialog.
				mHandler.sendEmptyMessage(HANDLER_NET_WORK_ERROR);
			}
		} else if (service == WebServiceConfigure.UPLOAD_VIDEO_LIST_ID) {
			lv_MyStudio.onRefreshComplete();
			if (result != null) {
				userData = (UploadVideoListModel) result;
				if (userData.status.equals(STATUS_SUCCESS)) {

					mHandler.sendEmptyMessage(HANDLE_SUCCESS_GET_USER_DATA);
				} else {
					mHandler.sendEmptyMessage(HANDLE_ERROR_GET_USER_DATA);
				}
			} else {
				// A null result is handled like a failed status, so the locally stored videos are
				// still shown.
				mHandler.sendEmptyMessage(HANDLE_ERROR_GET_USER_DATA);
			}
		}
	}

	private void loadSquareData(int pageNumber) {
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_PAGE_NUMBER, pageNumber);
		// The page number goes both as the argument and in the bundle that comes back as params.
		WebService.getFileUploadKey(pageNumber, MainActivity.this, bundle);
	}

	private void squareVideoDataToArrayList(boolean isRefresh) {
		if (isRefresh) {
			// A refresh replaces the list, and a later page is appended after the items already
			// there.
			squareDataList.clear();
		}

		for (GetSquareVideoModel.Data data : squareData.data) {
			squareDataList.add(data);
		}
	}

	private void userDataToArrayList(boolean isSuccess) {
		// All three collections are emptied first, so a failed load also rebuilds from scratch.
		userDataList.clear();
		myStudioAdapterData.clear();
		showDateLable.clear();
		if (isSuccess) {
			for (UploadVideoListModel.Data data : userData.data) {
				// video_name is the key that decides between insert and update.
				if (!ShareDataUtils.isExitsFile(data.video_name)) {
					// 数据库不存在
					ShareVideoModel model = new ShareVideoModel();
					model.setId(data.id);
					model.setCoverPath(data.cover);
					model.setCreate_at(data.created_at);
					// The first ten characters of created_at become the day used for grouping; a
					// shorter string throws StringIndexOutOfBoundsException.
					model.setDate(data.created_at.substring(0, 10));
					model.setFileName(data.video_name);
					model.setIsShared(data.shared_to_facebook ? 1 : 0);
					model.mIsFromNet = 1;
					ShareDataUtils.addShareVideoFileData(model);
				} else {
					// 存在，更新
					ShareDataUtils.updateShareVideoId(data.video_name, data.id,
							data.cover, 1);
				}
			}
		}

		// The displayed list comes wholly from the database, including rows that were never
		// uploaded from the server.
		userDataList = ShareDataUtils.queryShareVideoFileData();

		if (userDataList.size() != 0) {
			
			// The first row always starts a day, so it carries the date label.
			myStudioAdapterData.add(new ArrayList<ShareVideoModel>());
			showDateLable.add(MyStudioAdapter.SHOW_DATE);

			for (int i = 0; i < userDataList.size(); i++) {
				// Only the last row is checked, so days group correctly only when the query
				// returns same-day videos next to each other. Example days A,A,A,A,B give rows
				// [A,A,A], [A], [B] with flags SHOW, DO_NOT, SHOW.
				int index = myStudioAdapterData.size() - 1;

				// 外面集合中
				if (myStudioAdapterData.get(index).size() == 0) {
					// 集合中无数据，直接添加
					myStudioAdapterData.get(index).add(userDataList.get(i));

				} else if (myStudioAdapterData.get(index).get(0).getDate()
						.equals(userDataList.get(i).getDate())) {

					// 有数据，与缓存数据时间匹配
					if(myStudioAdapterData.get(index).size() % 3 == 0){
						// 填满，添加新的集合
						myStudioAdapterData.add(new ArrayList<ShareVideoModel>());
						showDateLable.add(MyStudioAdapter.DO_NOT_SHOW_DATE);
						myStudioAdapterData.get(myStudioAdapterData.size() - 1).add(userDataList.get(i));
					}else {
						// 添加到老的集合中
						myStudioAdapterData.get(index).add(userDataList.get(i));
					}
				
				} else {
					// 有数据，与缓存数据时间不匹配，添加新的集合，数组中加0
					myStudioAdapterData.add(new ArrayList<ShareVideoModel>());
					showDateLable.add(MyStudioAdapter.SHOW_DATE);
					myStudioAdapterData.get(myStudioAdapterData.size() - 1).add(userDataList.get(i));
				}
			}

		} else {
			// The empty prompt appears after failures too when the database has no videos.
			CommonUtil.Toast(R.string.no_share_video_prompt);
		}
	}

	/**
	 * 跳转到设置页面
	 * 
	 * @param view
	 */
	public void goToSetPage(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, AboutActivity.class);
		startActivity(intent);

	}

	/**
	 * 跳转到家庭页面
	 * 
	 * @param view
	 */
	public void goToQxPage(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, FamilyActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only the down event of Back is taken; it opens the exit confirmation instead of
				// leaving.
				showDialog(DIALOG_EXIT);
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_EXIT:
			// 退出确认
			builder.setTitle(R.string.confirm_exit);
			// Not cancelable, so the user must pick one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							App.exit(MainActivity.this);
						}
					});
			builder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;

		case DIALOG_CONFIRM_UPDATE:
			// 新版本更新
			if (Setting.sVersionInfo == null) {
				// Without version info, no dialog is created and showDialog shows nothing.
				return null;
			}

			// The version string is the title and the release information is the message.
			builder.setTitle(Setting.sVersionInfo.mVersion);
			builder.setMessage(Setting.sVersionInfo.mInformation);
			builder.setPositiveButton(R.string.update,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 升级安装
							UpdateUtils.installUpdate(MainActivity.this);
						}
					});

			builder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// When the update is forced, declining it exits the app.
							if (Setting.sVersionInfo.isForceUpdate()) {
								App.exit(MainActivity.this);
							}
						}
					});

			dialog = builder.create();
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}
}
