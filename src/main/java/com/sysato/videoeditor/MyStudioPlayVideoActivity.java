/*
 * Plays a studio video and lets the user share it, either from a local file or from the server
 * after fetching its details and downloading it. initData chooses the path: a non-empty id starts
 * a detail request, whose result reaches handleMessage, which fills the page and starts the
 * download; the download listener then passes the finished file to initPlayer. Without an id, an
 * existing local file is played directly, and a missing one has its draft entry deleted before the
 * screen closes. pauseVideo stores the position in seek so that onResume can continue from it, and
 * a Timer refreshes the progress bar once the player is prepared. shareVideo pauses playback and
 * then shares a server video directly, uploads and registers a keyed video first, or hands a local
 * file to ShareVideoActivity.
 */
package com.sysato.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.download.services.DownloadTask;
import com.sysato.download.services.DownloadTaskListener;
import com.sysato.download.utils.DownloadUtils;
import com.sysato.image.ImageLoader;
import com.sysato.util.Utils;
import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.HomeAvatarDisplayer;
import com.sysato.videoeditor.model.GetVideoDetailModel;
import com.sysato.videoeditor.model.NewVideoResultModel;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.po.ShareContent;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.util.FileUploadListener;
import com.sysato.videoeditor.util.FileUploadUtils;
import com.sysato.videoeditor.util.NewVideoListener;
import com.sysato.videoeditor.util.ShareVideoListener;
import com.sysato.videoeditor.util.VideoUtil;
import com.sysato.videoeditor.webservice.VideoWebService;
import com.sysato.videoeditor.widget.HeadImageView;
import com.sysato.videoeditor.widget.NumberCircleProgressBar;
import com.sysato.videoeditor.widget.PlayVideoProgressBar;
import com.sysato.videoeditor.widget.ScreenWRealtiveLayout;
import com.sysato.web.WebListener;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 我的工作室本地播放界面
 */
public class MyStudioPlayVideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Record taken from the intent; its id, key and file path decide which load and share path
	 * runs, and its id and share flag are updated after sharing.
	 */
	private ShareVideoModel videoData;
	private Button btn_CommonLeft;
	private Button btn_CommonRight;
	private TextView tv_CommonTitle;
	private VideoView mVideoView;
	private PlayVideoProgressBar videoProgress;
	private ScreenWRealtiveLayout screen;
	private HeadImageView headImage;

	private ImageButton ibtn_ShareVideo;
	private LinearLayout ll_Collect;
	private ImageView iv_Like;
	private TextView tv_CollectNumber;

	private TextView tv_Description;
	private TextView tv_NickName;
	private TextView tv_CreateDate;

	private ImageView iv_Cover;

	private ImageView iv_Play;

	/**
	 * Created only on the first onPrepared and torn down in onDestroy; the null check keeps a
	 * second prepare from scheduling mUpdateTask twice.
	 */
	private Timer mTimer;
	/**
	 * Delay and period of the progress task, in milliseconds.
	 */
	public static final int UI_UPDATE_TIME = 500;

	private static final int HANDLE_SUCCESS_GET_DETAIL = 0;
	private static final int HANDLE_ERROR_GET_DETAIL = 1;
	/**
	 * Comes from the detail request, or is built locally after a keyed upload;
	 * shareVideoToFacebook reads username, share_url and cover from it.
	 */
	private GetVideoDetailModel videoDetail;

	private ProgressDialog progress;
	private NumberCircleProgressBar mCircelProgressBar;

	private DownloadTask mTask;

	/**
	 * Playback position in milliseconds, saved by pauseVideo; -1 means no pause has happened yet,
	 * so onResume leaves the player alone.
	 */
	private int seek = -1;

	/**
	 * Passed to DownloadUtils for the server video; onDestroy detaches it from the task.
	 */
	private DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener() {

		@Override
		public void updateProcess(DownloadTask task) {
			// initView leaves the bar INVISIBLE, so the first progress report shows it.
			if (!mCircelProgressBar.isShown()) {
				mCircelProgressBar.setVisibility(View.VISIBLE);
			}

			mCircelProgressBar.setProgress(task.getDownloadPercent());
		}

		@Override
		public void preDownload(DownloadTask task) {
		}

		@Override
		public void finishDownload(DownloadTask task) {
			// The downloaded file's absolute path is handed to the same initPlayer used for local
			// files.
			dismissProgressDialog();
			mCircelProgressBar.setVisibility(View.GONE);
			File file = task.getDownloadFile();
			initPlayer(file.getAbsolutePath());
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			// With no file to play, a failed download closes the screen.
			Toast.makeText(getApplicationContext(), R.string.error_download,
					Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void deleteDownload(DownloadTask task, boolean cleanAll) {

		}
	};

	private UpdateProgressTask mUpdateTask = new UpdateProgressTask();

	@Override
	protected void handleMessage(Message msg) {
		// The detail request's callback stored videoDetail before posting, so both cases can read
		// it here.
		progress.dismiss();
		switch (msg.what) {
		case HANDLE_SUCCESS_GET_DETAIL:
			dismissProgressDialog();
			// like
			tv_CollectNumber.setText(videoDetail.data.like_count + "");
			// create time
			tv_CreateDate.setText(videoDetail.data.create_at);
			// cover
			ImageLoader.loadImage(videoDetail.data.cover, iv_Cover,
					R.color.black_50_opacity);

			// The like icon follows the detail's is_like flag.
			if (videoDetail.data.is_like) {
				iv_Like.setImageResource(R.drawable.playvideo_like);
			} else {
				iv_Like.setImageResource(R.drawable.playvideo_nolike);
			}
			// description
			tv_Description.setText(videoDetail.data.title);
			// video file
			try {
				// The download needs videoDetail, so it can only start here; a
				// MalformedURLException is only printed, which leaves the cover shown with nothing
				// playing.
				startDownload();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			break;
		case HANDLE_ERROR_GET_DETAIL:
			dismissProgressDialog();
			// The server's own message is shown before the screen closes.
			CommonUtil.Toast(videoDetail.message);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a recorded pause resumes here: for example, after a pause at 12000 ms, coming back
		// seeks to 12000, hides the play icon and starts.
		if (seek != -1) {
			// 开始播放视频
			mVideoView.resume();
			iv_Play.setVisibility(View.INVISIBLE);
			mVideoView.seekTo(seek);
			mVideoView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing through pauseVideo saves the position that onResume seeks back to.
		if (mVideoView.isPlaying()) {
			pauseVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener stops a running download from calling finishDownload or
		// errorDownload on the destroyed screen.
		if (mTask != null) {
			mTask.setDownloadListener(null);
		}
		// The periodic task and its timer stop before playback stops, so the task no longer reads
		// the player.
		mUpdateTask.cancel();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mVideoView.stopPlayback();
	}

	@Override
	protected void initView() {
		// Loading dialog shown while the detail request runs and dismissed in handleMessage.
		progress = CommonUtil.ProgressDialog(this,
				getResources().getString(R.string.loading),
				false);
		mCircelProgressBar = (NumberCircleProgressBar) findViewById(R.id.playvideo_circel_bar);
		mCircelProgressBar.setProgress(0);
		// Stays hidden until the download reports progress.
		mCircelProgressBar.setVisibility(View.INVISIBLE);

		btn_CommonLeft = (Button) findViewById(R.id.common_left);
		btn_CommonLeft.setOnClickListener(this);

		btn_CommonRight = (Button) findViewById(R.id.common_right);
		btn_CommonRight.setVisibility(View.INVISIBLE);

		tv_CommonTitle = (TextView) findViewById(R.id.common_title_lable);
		tv_CommonTitle.setText(R.string.playvideo_title);

		ibtn_ShareVideo = (ImageButton) findViewById(R.id.playvideo_share);
		ibtn_ShareVideo.setOnClickListener(this);

		ll_Collect = (LinearLayout) findViewById(R.id.playvideo_favourite_frame);
		ll_Collect.setBackgroundResource(R.drawable.playvideo_button_default);
		// The favourite frame stays hidden here, though its icon and count are still filled from
		// the detail.
		ll_Collect.setVisibility(View.INVISIBLE);

		iv_Like = (ImageView) findViewById(R.id.playvideo_favourite_like);

		tv_CollectNumber = (TextView) findViewById(R.id.playvideo_favourite_number);

		tv_Description = (TextView) findViewById(R.id.playvideo_description);

		headImage = (HeadImageView) findViewById(R.id.playvideo_headimage);
		tv_NickName = (TextView) findViewById(R.id.playvideo_nickname);
		tv_CreateDate = (TextView) findViewById(R.id.playvideo_date);

		iv_Cover = (ImageView) findViewById(R.id.playvideo_cover);

		screen = (ScreenWRealtiveLayout) findViewById(R.id.playvideo_video_frame);
		// Taps on the video frame toggle play and pause in onClick.
		screen.setOnClickListener(this);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		videoProgress = (PlayVideoProgressBar) findViewById(R.id.playvideo_progress);

		iv_Play = (ImageView) findViewById(R.id.playvideo_play);
		// The play icon is shown only while playback is paused.
		iv_Play.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void initData() {
		// The intent is expected to carry a ShareVideoModel under Constant.VIDEO_DATA.
		videoData = (ShareVideoModel) getIntent().getSerializableExtra(
				Constant.VIDEO_DATA);

		// 获取视频详情
		if (videoData.getId() != null && !videoData.getId().equals("")) {
			// A non-empty id means the video is on the server, so its details are fetched before
			// anything can play.
			progress.show();
			VideoWebService.getViewDetail(
					Utils.getImei(App.getApplication()), videoData.getId(),
					new WebListener() {
						@Override
						public void onDataLoadFinished(int service,
								Bundle params, Object result) {
							// A null result is treated as a network error; otherwise isSuccess
							// picks the message. Views are updated only in handleMessage, through
							// mHandler.
							if (result != null) {
								videoDetail = (GetVideoDetailModel) result;
								if (videoDetail.isSuccess()) {
									mHandler.sendEmptyMessage(HANDLE_SUCCESS_GET_DETAIL);
								} else {
									mHandler.sendEmptyMessage(HANDLE_ERROR_GET_DETAIL);
								}
							} else {
								mHandler.sendEmptyMessage(HANDLER_NET_WORK_ERROR);
								finish();
							}
						}
					});
		} else {
			// Without an id, only the local file can be played.
			if (new File(videoData.getFilePath()).exists()) {
				// 获取本地视频
				initPlayer(videoData.getFilePath());
				// create time
				tv_CreateDate.setText(videoData.getCreate_at());
				// cover
				iv_Cover.setImageBitmap(BitmapFactory.decodeFile(videoData
						.getCoverPath()));
			} else {
				// 视频已删除，清除草稿文件夹对应的信息
				ShareDataUtils.deleteShareVideoFile(videoData.getFileName());
				CommonUtil.Toast(R.string.playvideo_error);
				finish();
			}
		}
		// The nickname and avatar come from the signed-in account on both paths.
		tv_NickName.setText(AccountKeeper.readUserName(this));
		ImageLoader.loadImage(
				AccountKeeper.getUserHeaderUrl(AccountKeeper
						.readUserId(this)),
				HomeAvatarDisplayer.getInstance(), headImage, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playvideo_video_frame:
			// 点击进行播放与暂停的切换
			if (mVideoView.isPlaying()) {
				// Saves the position and shows the play icon.
				pauseVideo();
			} else {
				// 开始播放视频
				iv_Play.setVisibility(View.INVISIBLE);
				// The view is resumed before start so that playback continues after a pause.
				mVideoView.resume();
				mVideoView.start();
			}
			break;
		case R.id.playvideo_share:
			this.shareVideo();
			break;
		case R.id.common_left:
			// 关闭当前界面
			finish();
		}
	}

	/**
	 * The task is kept so that onDestroy can detach its listener.
	 */
	public void startDownload() throws MalformedURLException {
		mTask = DownloadUtils.startDownload(getApplicationContext(), videoDetail,
				mDownloadTaskListener);
	}

	/**
	 * Both downloaded and local files end up here; the listeners are set before start so that the
	 * prepare, completion and error callbacks are in place.
	 */
	private void initPlayer(String path) {
		mVideoView.setVideoPath(path);
		// 聚焦
		mVideoView.requestFocus();
		// 设置播放完成监听
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// On completion the video seeks to 0 and starts again, so it loops.
				mVideoView.seekTo(0);
				mVideoView.start();
			}
		});
		// 设置播放加载监听
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// The cover is hidden, and the bar's maximum is set to the duration in
				// milliseconds so the positions the timer reports fit on it.
				iv_Cover.setVisibility(View.INVISIBLE);
				videoProgress.setMax(mVideoView.getDuration());
				// 设置播放进度更新监听
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(mUpdateTask, UI_UPDATE_TIME, UI_UPDATE_TIME);
				}
			}
		});
		// 设置播放异常监听
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Any player error shows a message and closes the screen, and returning true marks
				// the error as handled.
				CommonUtil.Toast(R.string.playvideo_error);
				finish();
				return true;
			}
		});
		mVideoView.start();
	}

	private void pauseVideo() {
		iv_Play.setVisibility(View.VISIBLE);
		// The position is read before pausing so that onResume can seek back to it.
		seek = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	/**
	 * Playback is paused first; the method returns early when checkShowLogin gives false.
	 */
	private void shareVideo() {
		this.pauseVideo();
		if (!checkShowLogin()) {
			return;
		}
		// An isShared value of 1 is set after a successful share, which blocks a repeat share.
		if (videoData.getIsShared() == 1) {
			CommonUtil.Toast(R.string.has_shared_video_already);
			return;
		}
		// With an id, videoDetail is already loaded, so only a caption is asked for before
		// sharing.
		if (videoData.getId() != null && !videoData.getId().equals("")) {
			final EditText inputServer = new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share").setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer).setNegativeButton("Cancel", null);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyStudioPlayVideoActivity.this.showProgressDialog(PROGRESS_DIALOG_SHAREING);
							MyStudioPlayVideoActivity.this.shareVideoToFacebook(inputServer.getText().toString());
						}
					});
			builder.show();
		} else if (videoData.getKey() != null && !videoData.getKey().equals("")){
			final EditText inputServer = new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share").setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer).setNegativeButton("Cancel", null);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							MyStudioPlayVideoActivity.this.showProgressDialog(PROGRESS_DIALOG_SHAREING);
							// What an earlier upload left unsent goes first; the upload resumes
							// from the size the server holds.
							FileUploadUtils.uploadFile(videoData.getFilePath(), new FileUploadListener() {
								@Override
								public void onUploadProgress(int progress) {
								}

								@Override
								public void onUploadSuccess(String key) {
									// An empty caption falls back to the app name as the title.
									VideoUtil.newVideo(videoData.getKey(),
										inputServer.getText().toString().equals("") ? getResources().getString(R.string.app_name)
												: inputServer.getText().toString(),
										videoData.getTheme(), videoData.getSpeed(), videoData.getCoverPath(),
										new NewVideoListener() {
											@Override
											public void addVideoSuccess(NewVideoResultModel.NewVideo video) {
												// The feed is shared with the created video's details, since no
												// detail was loaded for a video without an id.
												videoDetail = new GetVideoDetailModel();
												videoDetail.data = new GetVideoDetailModel.Data();
												videoDetail.data.username = AccountKeeper.readUserName(getApplicationContext());
												videoDetail.data.share_url = video.share_url;
												videoDetail.data.cover = video.cover_path;
												MyStudioPlayVideoActivity.this.shareVideoToFacebook(inputServer.getText().toString());
												// Storing the new id sends later shares down the id
												// branch, which skips the upload.
												videoData.setId(video.id);
											}

											@Override
											public void addVideoError(String msg) {
												// Each failure path dismisses the sharing dialog and
												// shows the message.
												MyStudioPlayVideoActivity.this.dismissProgressDialog();
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
											}
										});
								}

								@Override
								public void onUploadError(String message) {
									MyStudioPlayVideoActivity.this.dismissProgressDialog();
									CommonUtil.Toast(message);
								}

								@Override
								public void onUploadNetworkBroken() {
									MyStudioPlayVideoActivity.this.dismissProgressDialog();
									CommonUtil.Toast(R.string.network_error);
								}
							});
						}
					});

			builder.show();
		} else if (new File(videoData.getFilePath()).exists()) {
			Intent intent = new Intent(this, ShareVideoActivity.class);
			intent.putExtra(Constant.FILE_PATH,
					videoData.getFilePath());
			intent.putExtra(Constant.VIDEO_THEME_NAME, "");
			intent.putExtra(Constant.VIDEO_SPEED, "");
			startActivityForResult(intent, 100);
		} else {
			// 视频已删除，清除草稿文件夹对应的信息
			ShareDataUtils.deleteShareVideoFile(videoData.getFileName());
		}
	}

	@Override
	protected Dialog onCreateProgressDialog(int id) {
		// Other ids go to the base class.
		switch (id) {
			// The uploading and sharing ids each get a dialog with their own text.
			case PROGRESS_DIALOG_UPLOADING:
				return getProgressDialog(R.string.uploading, false);
			case PROGRESS_DIALOG_SHAREING:
				return getProgressDialog(R.string.sharing, false);
			default:
				return super.onCreateProgressDialog(id);
		}
	}

	/**
	 * 更新进度条线程
	 */
	private class UpdateProgressTask extends TimerTask {
		public void run() {
			// Runs on the Timer's thread, so it checks both views before reading the position.
			if (videoProgress != null && mVideoView != null) {
				videoProgress.setProgress(mVideoView.getCurrentPosition());
			}
		}
	}

	private void shareVideoToFacebook(String msg) {
		// An empty caption becomes the app name, and videoDetail.data must already be set, either
		// from the detail request or from addVideoSuccess.
		this.shareFaceBook(new ShareContent(msg.equals("") ? getResources().getString(R.string.app_name) : msg,
				videoDetail.data.username, getResources().getString(R.string.app_name),
				videoDetail.data.share_url, videoDetail.data.cover),
				new ShareVideoListener() {
			@Override
			public void shareVideoSuccess() {
				CommonUtil.Toast(R.string.share_success);
				dismissProgressDialog();
				// Marks the video as shared both in memory and in the stored record, so the
				// isShared check blocks another share.
				videoData.setIsShared(1);
				ShareDataUtils.updateShareStatus(videoData.getFileName());
			}

			@Override
			public void shareVideoError(String error) {
				dismissProgressDialog();
				CommonUtil.Toast(error);
			}
		});
	}
}
