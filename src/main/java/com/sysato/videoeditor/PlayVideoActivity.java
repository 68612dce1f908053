/*
 * Fetches a video's details from a web service, shows them, downloads the video file and then
 * plays it from local storage in a looping player. initData's web callback posts a code to
 * mHandler, and handleMessage fills the views and calls startDownload. The download listener's
 * finishDownload then passes the file path to initPlayer, whose prepared callback starts a Timer
 * that moves the progress bar every 500 ms. The seek field is shared by pauseVideo, onResume and
 * the tap handler so a paused video resumes where it stopped. Likes follow the same path: a web
 * callback, then a handler message, then the view updates.
 */
package com.sysato.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.HeadImageViewDisplayer;
import com.sysato.videoeditor.model.GetVideoDetailModel;
import com.sysato.videoeditor.model.WebServiceBaseModel;
import com.sysato.videoeditor.po.ShareContent;
import com.sysato.videoeditor.util.CommonUtil;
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

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {

	private VideoView mVideoView;
	private PlayVideoProgressBar videoProgress;

	private DownloadTask mTask;
	/**
	 * Shows download progress on the circular bar, starts playback from the finished file, and
	 * closes the screen on a download error.
	 */
	private DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener() {

		@Override
		public void updateProcess(DownloadTask task) {
			// initView leaves the bar INVISIBLE, so the first progress callback is what reveals
			// it.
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
			dismissProgressDialog();
			mCircelProgressBar.setVisibility(View.GONE);

			// Playback uses the downloaded local file, so the player never sees the remote URL.
			File file = task.getDownloadFile();
			initPlayer(file.getAbsolutePath());
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			Toast.makeText(getApplicationContext(), R.string.error_download,
					Toast.LENGTH_SHORT).show();
			// After this finish, onDestroy detaches this listener from mTask.
			PlayVideoActivity.this.finish();
		}

		@Override
		public void deleteDownload(DownloadTask task, boolean cleanAll) {

		}

	};

	/**
	 * Stays null until the first onPrepared callback creates it; onDestroy cancels it and sets it
	 * back to null.
	 */
	private Timer mTimer;
	/**
	 * A single task instance. A java.util.Timer rejects a TimerTask that was already scheduled,
	 * which is why onPrepared schedules it only while mTimer is null.
	 */
	private UpdateProgressTask mUpdateTask = new UpdateProgressTask();
	/**
	 * Milliseconds, used both as the first delay and as the repeat period.
	 */
	public static final int UI_UPDATE_TIME = 500;

	private LinearLayout ll_Collect;
	private ImageView iv_Like;
	private TextView tv_CollectNumber;

	private TextView tv_Description;
	private HeadImageView headImage;
	private TextView tv_NickName;
	private TextView tv_CreateDate;

	private ImageView iv_Cover;

	private ImageView iv_Play;

	private ScreenWRealtiveLayout screen;

	private NumberCircleProgressBar mCircelProgressBar;

	private String videoID;
	/**
	 * Set by the initData callback; handleMessage, onClick and shareVideo read it and assume it is
	 * set.
	 */
	private GetVideoDetailModel videoDetail;
	private WebServiceBaseModel likeModel;

	private ImageButton ibtn_ShareVideo;

	private Button btn_CommonLeft;
	private Button btn_CommonRight;
	private TextView tv_CommonTitle;

	/**
	 * -1 means the video has never been paused. Otherwise it holds the last pause position in ms,
	 * e.g. pausing at 12000 stores 12000 and onResume seeks back there.
	 */
	private int seek = -1;

	/**
	 * Message codes that the web callbacks post to mHandler. HANDLER_NET_WORK_ERROR comes from the
	 * base class.
	 */
	private static final int HANDLE_SUCCESS_GET_DETAIL = 0;
	private static final int HANDLE_ERROR_GET_DETAIL = 1;
	private static final int HANDLE_SUCCESS_LIKE = 2;
	private static final int HANDLE_ERROR_LIKE = 3;

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_SUCCESS_GET_DETAIL:
			dismissProgressDialog();
			tv_CollectNumber.setText(String.valueOf(videoDetail.data.like_count));
			tv_NickName.setText(videoDetail.data.username);
			tv_CreateDate.setText(videoDetail.data.create_at);
			ImageLoader.loadImage(videoDetail.data.avata,
					HeadImageViewDisplayer.getInstance(), headImage, 0);
			ImageLoader.loadImage(videoDetail.data.cover, iv_Cover,
					R.color.black_50_opacity);
			if (videoDetail.data.is_like) {
				iv_Like.setImageResource(R.drawable.playvideo_like);
			} else {
				iv_Like.setImageResource(R.drawable.playvideo_nolike);
			}
			tv_Description.setText(videoDetail.data.title);
			// The download waits for the detail because DownloadUtils is given videoDetail to find
			// the file.
			try {
				startDownload();
			} catch (MalformedURLException e) {
				// A malformed URL is only printed, so no download or playback starts and the
				// screen stays open.
				e.printStackTrace();
			}
			break;
		case HANDLE_ERROR_GET_DETAIL:
			dismissProgressDialog();
			// Shows the server's own error text, then closes the screen.
			CommonUtil.Toast(videoDetail.message);
			PlayVideoActivity.this.finish();
			break;
		case HANDLE_SUCCESS_LIKE:
			dismissProgressDialog();
			// The count is raised locally with a pre-increment instead of being fetched again.
			// Removing the click listener blocks a second like from this screen.
			tv_CollectNumber.setText(String.valueOf(++videoDetail.data.like_count));
			iv_Like.setImageResource(R.drawable.playvideo_like);
			ll_Collect.setOnClickListener(null);
			ll_Collect.setBackgroundResource(R.drawable.playvideo_button_default);
			break;
		case HANDLE_ERROR_LIKE:
			dismissProgressDialog();
			CommonUtil.Toast(likeModel.message);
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

		// Only restores playback after a pause has recorded a position. A first resume, before any
		// pause, leaves start-up to the download path.
		if (seek != -1) {
			mVideoView.resume();
			iv_Play.setVisibility(View.INVISIBLE);
			mVideoView.seekTo(seek);
			mVideoView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// seek is only recorded while the video is playing, so leaving during the download keeps
		// it at -1.
		if (mVideoView.isPlaying()) {
			pauseVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener so later download callbacks cannot touch this destroyed screen or
		// call finish on it.
		if (mTask != null) {
			mTask.setDownloadListener(null);
		}
		// Cancels the task and then the timer; purge drops cancelled tasks from the timer's queue.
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
		mCircelProgressBar = (NumberCircleProgressBar) findViewById(R.id.playvideo_circel_bar);
		// The bar starts at 0 and hidden until the first download progress arrives.
		mCircelProgressBar.setProgress(0);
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
		ll_Collect.setOnClickListener(this);
		iv_Like = (ImageView) findViewById(R.id.playvideo_favourite_like);
		tv_CollectNumber = (TextView) findViewById(R.id.playvideo_favourite_number);

		tv_Description = (TextView) findViewById(R.id.playvideo_description);
		headImage = (HeadImageView) findViewById(R.id.playvideo_headimage);
		tv_NickName = (TextView) findViewById(R.id.playvideo_nickname);
		tv_CreateDate = (TextView) findViewById(R.id.playvideo_date);

		iv_Cover = (ImageView) findViewById(R.id.playvideo_cover);

		screen = (ScreenWRealtiveLayout) findViewById(R.id.playvideo_video_frame);
		screen.setOnClickListener(this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		videoProgress = (PlayVideoProgressBar) findViewById(R.id.playvideo_progress);

		iv_Play = (ImageView) findViewById(R.id.playvideo_play);
		// The play icon shows only after the video is paused.
		iv_Play.setVisibility(View.INVISIBLE);
	}

	public void startDownload() throws MalformedURLException {
		// The returned task is kept so onDestroy can detach its listener.
		mTask = DownloadUtils.startDownload(getApplicationContext(),
				videoDetail, mDownloadTaskListener);
	}

	@Override
	protected void initData() {
		// handleMessage dismisses this dialog for both detail outcomes.
		showProgressDialog(PROGRESS_DIALOG_GETTING_DATA);
		videoID = getIntent().getStringExtra(Constant.VIDEO_DATA);
		// The callback turns the result into a handler message. A null result means the request
		// failed and is treated as a network error.
		VideoWebService.getViewDetail(Utils.getImei(App.getApplication()), videoID, new WebListener() {
			@Override
			public void onDataLoadFinished(int service, Bundle params, Object result) {
				if(result != null){
					videoDetail = (GetVideoDetailModel)result;
					if(videoDetail.isSuccess()){
						mHandler.sendEmptyMessage(HANDLE_SUCCESS_GET_DETAIL);
					}else{
						mHandler.sendEmptyMessage(HANDLE_ERROR_GET_DETAIL);
					}
				}else{
					mHandler.sendEmptyMessage(HANDLER_NET_WORK_ERROR);
					// Finishes right away, while the network-error message is still delivered
					// through the handler.
					PlayVideoActivity.this.finish();
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playvideo_video_frame:
			// Tapping the video area toggles play and pause; a resume hides the play icon.
			if (mVideoView.isPlaying()) {
				pauseVideo();
			} else {
				iv_Play.setVisibility(View.INVISIBLE);
				mVideoView.resume();
				mVideoView.start();
			}
			break;
		case R.id.playvideo_share:
			shareVideo();
			break;
		case R.id.playvideo_favourite_frame:
			// Goes on only when checkShowLogin returns true. It then sends a like only for a
			// loaded video not yet liked, and otherwise shows the already-praised toast.
			if (checkShowLogin()) {
				if (videoDetail.data != null && !videoDetail.data.is_like) {

					showProgressDialog(PROGRESS_DIALOG_LIKE);
					// The like result comes back as a WebServiceBaseModel, and handleMessage uses
					// its message field on failure.
					VideoWebService.like(Utils.getImei(App.getApplication()), videoDetail.data.id, new WebListener() {
						
						@Override
						public void onDataLoadFinished(int service, Bundle params, Object result) {
							if (result != null) {
								likeModel = (WebServiceBaseModel)result;
								if (likeModel.isSuccess()) {
									mHandler.sendEmptyMessage(HANDLE_SUCCESS_LIKE);
								} else {
									mHandler.sendEmptyMessage(HANDLE_ERROR_LIKE);
								}
							} else {
								mHandler.sendEmptyMessage(HANDLER_NET_WORK_ERROR);
							}
						}
					});
				} else {
					CommonUtil.Toast(R.string.has_praise_already);
				}
			}
			break;
		case R.id.common_left:
			PlayVideoActivity.this.finish();
			break;
		}
	}

	private void initPlayer(String videoPath) {
		mVideoView.setVideoPath(videoPath);
		mVideoView.requestFocus();
		// Loop playback from the start once the video ends
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// Seeking to 0 and starting again makes playback loop with no end.
				mVideoView.seekTo(0L);
				mVideoView.start();
			}
		});
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// The cover hides once the player is prepared. The progress maximum is the
				// duration in ms, matching the positions that UpdateProgressTask reports.
				iv_Cover.setVisibility(View.INVISIBLE);
				videoProgress.setMax(mVideoView.getDuration());
				// The null check stops a second prepare from scheduling the single mUpdateTask
				// again.
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(mUpdateTask, UI_UPDATE_TIME,
							UI_UPDATE_TIME);
				}
			}
		});
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				CommonUtil.Toast(R.string.playvideo_error);
				PlayVideoActivity.this.finish();
				// Returns true to report the error as handled after the toast and finish.
				return true;
			}
		});
		mVideoView.start();
	}

	private void pauseVideo() {
		iv_Play.setVisibility(View.VISIBLE);
		// The position is stored before pausing so onResume and the tap handler can go on from it.
		seek = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	private void shareVideo() {
		// The video is paused even when the login check fails and no dialog is shown.
		pauseVideo();

		if (checkShowLogin()) {
			final EditText inputServer = new EditText(this);
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Share").setIcon(
		            android.R.drawable.ic_dialog_info).setView(
		            inputServer).setNegativeButton("Cancel", null);
		    
		    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	// Empty input falls back to the app name as share title
		        	ShareContent shareContent = new ShareContent(
		        			inputServer.getText().toString().equals("") ? getResources()
									.getString(R.string.app_name)
		        							: inputServer.getText().toString(), 
		        			videoDetail.data.username,
							getResources()
									.getString(R.string.app_name),
							 videoDetail.data.share_url,
							videoDetail.data.cover);
		        	// Share title from the input or the app name, then username, app name, share
		        	// URL and cover.
		        	shareFaceBook(shareContent);
		        }
		    });

		    builder.show();
		}
	
	}

	/**
	 * Runs on the Timer's background thread every UI_UPDATE_TIME ms and copies the player's
	 * current position into the progress bar.
	 */
	private class UpdateProgressTask extends TimerTask {
		@Override
		public void run() {
			// Skips the update while either view field is still null.
			if (videoProgress != null && mVideoView != null) {
				videoProgress.setProgress(mVideoView.getCurrentPosition());
			}
		}
	};
	
	@Override
	protected Dialog onCreateProgressDialog(int id) {
		Dialog dialog;
		// Only the like gets the waiting dialog here. Every other id falls through to the base
		// class.
		switch (id) {
		case PROGRESS_DIALOG_LIKE:
			// Uses the waiting text for the like request.
			dialog = getProgressDialog(R.string.wating_back,
					false);
			break;

		default:
			dialog = super.onCreateProgressDialog(id);
			break;
		}
		return dialog;
	}
}
