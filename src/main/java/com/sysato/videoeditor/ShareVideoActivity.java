/*
 * Shows a video picked earlier, with a cover thumbnail, a caption box and a Facebook toggle, then
 * publishes it when the user taps share. The share click starts FileUploadUtils.uploadFile with
 * this activity as listener. Progress updates drive a horizontal dialog. A successful upload calls
 * VideoUtil.newVideo, whose addVideoSuccess or addVideoError callback ends the flow. When the
 * toggle is selected, addVideoSuccess also shares through shareFaceBook, and it opens
 * PlayVideoActivity with the new video id before finishing.
 */
package com.sysato.videoeditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.image.ImageLoader;
import com.sysato.image.ImageViewDisplayer;
import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.global.TCClickConstant;
import com.sysato.videoeditor.image.VideoThumbnailImgDecoder;
import com.sysato.videoeditor.layout.ShareLayout;
import com.sysato.videoeditor.model.NewVideoResultModel;
import com.sysato.videoeditor.po.ShareContent;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.util.FileUploadListener;
import com.sysato.videoeditor.util.FileUploadUtils;
import com.sysato.videoeditor.util.NewVideoListener;
import com.sysato.videoeditor.util.ShareVideoListener;
import com.sysato.videoeditor.util.VideoUtil;
import com.sysato.videoeditor.widget.VideoView;
import com.bravovio.tcclick.TCClick;

import java.io.File;

/**
 * 分享视频Activity：上传视频、发布并可选分享到Facebook
 */
public class ShareVideoActivity extends CommonTopTxtActivity implements
        FileUploadListener, NewVideoListener {

    public static final String TAG = ShareVideoActivity.class.getName();
    public static final int DEFAULT_THUMB_PERCENT = 10;
    /**
     * Request code that links the cover-picker launch in mGetCoverOnClickListener to its case in
     * onActivityResult.
     */
    public static final int REQUEST_THUMB_CODE = 1001;
    /**
     * Back closes the screen without calling setResult, so the caller gets Android's default
     * cancelled result.
     */
    private View.OnClickListener mBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mSaveDraftOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Save draft returns the same result code as a finished share but uploads nothing.
            setResult(Constant.RESULT_SHARE_FINISH);
            finish();
        }
    };

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Skips all work when the video prepares after the activity has started finishing.
            if (!isFinishing()) {
                // A zero width or height means the file could not be decoded as video, so the
                // screen shows a toast and closes.
                if (mVideoView.getVideoWidth() != 0
                        && mVideoView.getVideoHeight() != 0) {
                    mVideoView.start();
                    mVideoView.setLooping(true);
                    int duration = mVideoView.getDuration();
                    mVideoView.pause();
                    // Multiplying before dividing keeps integer precision. For example, a duration
                    // of 20000 ms seeks to 60000 / 10 = 6000 ms, the 30% mark. Writing 3 / 10
                    // first would always give 0.
                    mVideoView.seekTo(duration * 3 / 10);
                } else {
                    Toast.makeText(ShareVideoActivity.this,
                            R.string.record_camera_import_video_faild,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    private View.OnClickListener mGetCoverOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            // The picker gets the local video path, and its chosen percent comes back through
            // onActivityResult under REQUEST_THUMB_CODE.
            mIntent.putExtra(Constant.BUNDLE_URL, mVideoPath);
            mIntent.setClass(ShareVideoActivity.this, GetCoverActivity.class);
            startActivityForResult(mIntent, REQUEST_THUMB_CODE);
        }
    };

    private View.OnClickListener mBtnFacebookOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the selected state. That state is read later for the analytics event and to
            // decide whether addVideoSuccess shares to Facebook.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }

        }
    };

    private View.OnClickListener mBtnShareOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBtnFacebook.isSelected()) {
                TCClick.event(TCClickConstant.SHARE_FACEBOOK_CLICK);
            } else {
                TCClick.event(TCClickConstant.SHARE_NO_FACEBOOK_CLICK);
            }
            String content = mShareContentEditText.getText().toString();
            // An empty caption blocks the share with a toast, and no upload starts.
            if (TextUtils.isEmpty(content)) {
                CommonUtil.Toast(R.string.share_content_empty);
            } else {
                // The dialog is reset to 0 because it is reused across retries and may still hold
                // the last attempt's progress.
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
                // Upload results come back asynchronously through the FileUploadListener methods
                // below.
                FileUploadUtils.uploadFile(mVideoPath, ShareVideoActivity.this);
            }
        }
    };

    private VideoView mVideoView;// 视频Preview
    private ShareLayout mLayout;
    private TextView mBtnShare;
    private ImageView mBtnGetCover/* 获取视频封面 */, mBtnFacebook;
    private EditText mShareContentEditText;
    private ProgressDialog mProgressDialog;
    private String mVideoPath;
    private String mThemeName;
    private float mVideoSpeed;
    private String mFileName;
    private NewVideoResultModel.NewVideo mVideo;
    private String mThumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mVideoPath = this.getIntent().getStringExtra(Constant.FILE_PATH);
        mFileName = this.getIntent().getStringExtra(Constant.FILE_NAME);
        mThemeName = this.getIntent().getStringExtra(Constant.VIDEO_THEME_NAME);
        // The speed defaults to 1f when the caller sends no extra, and it is passed unchanged to
        // VideoUtil.newVideo.
        mVideoSpeed = this.getIntent().getFloatExtra(Constant.VIDEO_SPEED, 1f);
        mLayout = new ShareLayout(this);
        setChildContent(mLayout);
        // region video view preview
        mVideoView = mLayout.mVideoView;
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setVideoPath(mVideoPath);
        // endregion
        // region video view thumb
        mBtnGetCover = mLayout.mGetCover;
        mBtnGetCover.setOnClickListener(mGetCoverOnClickListener);
        // The initial cover uses DEFAULT_THUMB_PERCENT, and the same percent is used for the
        // stored thumb path below, so the shown image and the saved path use one setting.
        ImageLoader.loadImage(
                VideoThumbnailImgDecoder.getVideoThumbnailUrl(
                        DEFAULT_THUMB_PERCENT, 128, mVideoPath),
                VideoThumbnailImgDecoder.getInstance(),
                ImageViewDisplayer.getInstance(), mBtnGetCover, 0);

        mThumbPath = VideoThumbnailImgDecoder.getThumbPath(mVideoPath,
                DEFAULT_THUMB_PERCENT);
        File file = new File(mVideoPath);
        // The cover path is stored under the video file's name, while onActivityResult stores it
        // under mFileName.
        ShareDataUtils.updateShareVideoCoverPath(file.getName(), mThumbPath);
        // endregion

        // region facebook
        mBtnFacebook = mLayout.mFacebook;
        // The Facebook share starts switched on.
        mBtnFacebook.setSelected(true);
        mBtnFacebook.setOnClickListener(mBtnFacebookOnClickListener);
        // endregion
        // region share button
        mBtnShare = mLayout.mShareBth;
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);
        // endregion
        // region share content
        mShareContentEditText = mLayout.mShareEditor;
        // endregion
        mBtnLeft.setOnClickListener(mBackOnClickListener);
        mBtnRight.setText(R.string.save_draft);
        mBtnRight.setOnClickListener(mSaveDraftOnClickListener);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading));
        mProgressDialog.setTitle(getString(R.string.uploading_title));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        // The dialog is not cancelable, so it only goes away through the upload and publish
        // callbacks, which dismiss it.
        mProgressDialog.setCancelable(false);
        // A max of 100 matches the percent values received in onUploadProgress.
        mProgressDialog.setMax(100);
    }

    @Override
    protected void onDestroy() {
        mFileName = null;
        // Releases the upload helper and the preview player before the base teardown.
        FileUploadUtils.releaseUpload();
        if (mVideoView != null) {
            mVideoView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case REQUEST_THUMB_CODE:
            // A cancelled picker or a null Intent leaves the current cover and thumb path
            // unchanged.
            if (resultCode == RESULT_OK && data != null) {
                // If the extra is missing, the cover falls back to DEFAULT_THUMB_PERCENT.
                int percent = data.getIntExtra(Constant.BUNDLE_PRECENT,
                        DEFAULT_THUMB_PERCENT);
                ImageLoader.loadImage(
                        VideoThumbnailImgDecoder.getVideoThumbnailUrl(percent,
                                128, mVideoPath),
                        VideoThumbnailImgDecoder.getInstance(),
                        ImageViewDisplayer.getInstance(), mBtnGetCover, 0);
                mThumbPath = VideoThumbnailImgDecoder.getThumbPath(mVideoPath,
                        percent);
                ShareDataUtils.updateShareVideoCoverPath(mFileName, mThumbPath);
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected Dialog onCreateProgressDialog(int dialogId) {

        Dialog dialog;
        switch (dialogId) {
        // Only the sharing id gets a custom dialog, and every other id goes to the base class.
        case PROGRESS_DIALOG_SHAREING:
            dialog = getProgressDialog(R.string.sharing, false);
            break;
        default:
            dialog = super.onCreateProgressDialog(dialogId);
        }
        return dialog;
    }

    @Override
    public void onUploadSuccess(String key) {

        // The key must hold at least one separator, or index [1] throws. For example, the key
        // "abc/v.mp4" gives folder "abc" and file "v.mp4", so mVideoPath becomes App.CACHE_PATH +
        // "abc/v.mp4".
        String fileFolder = key.split(File.separator)[0];
        mFileName = key.split(File.separator)[1];
        mVideoPath = App.CACHE_PATH + fileFolder + File.separator + mFileName;
        mFileName = key.split(File.separator)[1];
        // Both the base-class dialog and the upload dialog are dismissed before the sharing dialog
        // is shown for the publish step.
        dismissProgressDialog();
        mProgressDialog.dismiss();
        String content = mShareContentEditText.getText().toString();
        showProgressDialog(PROGRESS_DIALOG_SHAREING);
        // Publishes the uploaded key with the caption, theme, speed and current thumb path, and
        // the outcome arrives in addVideoSuccess or addVideoError.
        VideoUtil.newVideo(key, content, mThemeName, mVideoSpeed, mThumbPath,
                this);
    }

    @Override
    public void onUploadError(String message) {

        // Each failure path closes both dialogs and leaves the activity open, so the user can tap
        // share again, which starts a new upload.
        dismissProgressDialog();
        mProgressDialog.dismiss();
        CommonUtil.Toast(message);
    }

    @Override
    public void onUploadNetworkBroken() {

        dismissProgressDialog();
        mProgressDialog.dismiss();
        CommonUtil.Toast(R.string.network_error);
    }

    @Override
    public void addVideoSuccess(NewVideoResultModel.NewVideo video) {

        TCClick.event(TCClickConstant.SHARE_FINISH);
        // Kept in a field so the anonymous share listener can read the id after the asynchronous
        // Facebook share.
        mVideo = video;
        if (mBtnFacebook.isSelected()) {
            shareFaceBook(
                    new ShareContent(
                            video.title,
                            AccountKeeper
                                    .readUserName(getApplicationContext()),
                            getString(R.string.app_name), video.share_url,
                            video.cover_path), new ShareVideoListener() {

                        @Override
                        public void shareVideoSuccess() {
                            TCClick.event(TCClickConstant.SHARE_FACEBOOK_FINISH);
                            Toast.makeText(getApplicationContext(),
                                    R.string.share_success, Toast.LENGTH_SHORT)
                                    .show();
                            dismissProgressDialog();
                            mProgressDialog.dismiss();
                            // The share is marked done under the file name taken from the upload
                            // key, then the share is recorded and playback opens. This only
                            // happens if mVideo is set.
                            ShareDataUtils.updateShareStatus(mFileName);
                            if (mVideo != null) {
                                VideoUtil.recordShareTrack(mVideo.id);
                                Intent intent = new Intent(
                                        ShareVideoActivity.this,
                                        PlayVideoActivity.class);
                                intent.putExtra(Constant.VIDEO_DATA, mVideo.id);
                                startActivity(intent);
                            }
                            // On success the caller gets RESULT_SHARE_FINISH, the same code as the
                            // non-Facebook path and save draft.
                            setResult(Constant.RESULT_SHARE_FINISH);
                            finish();

                        }

                        @Override
                        public void shareVideoError(String err) {
                            // A failed Facebook share keeps the screen open, even though the video
                            // was already published by newVideo.
                            dismissProgressDialog();
                            mProgressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    R.string.share_error, Toast.LENGTH_SHORT)
                                    .show();

                        }
                    });
        } else {
            // Without Facebook, the screen goes straight to playback of the new video id and
            // finishes.
            Intent intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra(Constant.VIDEO_DATA, video.id);
            startActivity(intent);
            setResult(Constant.RESULT_SHARE_FINISH);
            finish();
        }
    }

    @Override
    public void addVideoError(String error) {

        dismissProgressDialog();
        mProgressDialog.dismiss();
        CommonUtil.Toast(error);
    }

    @Override
    public void onUploadProgress(int percent) {

        // Progress that arrives when the dialog is not showing, such as after an error dismissed
        // it, is ignored.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(percent);
        }
    }

}
