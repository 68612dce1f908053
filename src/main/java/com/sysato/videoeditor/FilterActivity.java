/*
 * Previews a recorded clip, passed in the intent as a MediaObject, with a selectable theme on a
 * ThemeSurfaceView, then encodes it and hands it to ShareVideoActivity. LoadThemesTask waits for
 * AssetsService, parses the themes and the author logo, then posts mGenThemes, which builds one
 * row per theme and clicks the selected one. Selecting a theme, changing music or speed, or muting
 * all end in restart(), which posts handler message 2 to rebuild the preview filter. Native events
 * reach handleMessage through ndkNotify. The Next button drives the encoding messages from start
 * through progress polling to onEncodingEnd.
 */
package com.sysato.videoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;
import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.global.TCClickConstant;
import com.sysato.videoeditor.helper.ThemeHelper;
import com.sysato.videoeditor.model.ChioceMusicModel;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.po.POThemeSingle;
import com.sysato.videoeditor.service.AssetsService;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.widget.FilterRelativeLayout;
import com.sysato.videoeditor.widget.FilterThemeImage;
import com.sysato.videoeditor.widget.ThemeSurfaceView;
import com.bravovio.tcclick.TCClick;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.model.MediaThemeObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;

public class FilterActivity extends BaseActivity implements View.OnClickListener, UtilityAdapter.OnNativeListener {

    private static final String TAG = FilterActivity.class.toString();

    /**
     * Used as request codes for startActivityForResult and matched against requestCode, not
     * resultCode, in onActivityResult.
     */
    public final static int MUSIC_RESULT_CODE = 1;
    public final static int SPEED_RESULT_CODE = 2;
    /**
     * Intent extra keys shared with the music and speed picker screens.
     */
    public final static String MUSIC_EXTRA_KEY = "music_model";
    public final static String SPEED_EXTRA_KEY = "speed";
    public final static String CURRENT_SPEED = "current_speed";
    public final static String CURRENT_MUSIC_NAME = "current_music_name";

    /**
     * Encoding stages live above 0–3, so they stay apart from the small codes that ndkNotify and
     * restart() send to handleMessage.
     */
    private static final int HANDLER_ENCODING_START = 100;
    private static final int HANDLER_ENCODING_PROGRESS = 101;
    private static final int HANDLER_ENCODING_END = 102;
    private MediaObject mMediaObject;
    /**
     * Set from UtilityAdapter.FilterParserInfo(5) once encoding reaches 100.
     */
    private int mDuration;
    private LayoutInflater li;
    private View mFilterLayout;
    private View mThemeLayout;

    private Button btn_Back;
    private Button btn_Next;
    private LinearLayout ll_FilterContainer;
    private ImageButton ibtn_Music;
    private ImageButton ibtn_Speed;
    private ImageButton ibtn_Mute;

    /**
     * Toggled by the mute button and mirrored to the surface through setOrgiMute.
     */
    private boolean isMute = false;
    /**
     * A value of 1 means the user has not chosen a speed, so an MV theme keeps its own speed.
     */
    private float mCurrentSpeed = 1.0f;

    /**
     * Copied from the selected MV theme and passed to the surface as its music path.
     */
    private String mCurrentMusicPath, mCurrentMusicTitle;

    private String mCurrentMusicName;

    private ThemeSurfaceView mThemeSurfaceView;

    /**
     * The output path with ".mp4" replaced by ".jpg", e.g. "/v/clip.mp4" gives "/v/clip.jpg"; left
     * null when the output path is empty.
     */
    private String mCoverPath;

    /**
     * mVideoPath is the per-theme encoding target; mVideoTempPath comes from the "output" extra
     * and is the input for MV themes.
     */
    private String mVideoPath, mVideoTempPath;

    /**
     * Chosen in prepareActivity; holds the parsed themes, the "Empty" theme, the "Common" filter
     * folder and the author logo.
     */
    private File mThemeCacheDir;
    /**
     * Filled by LoadThemesTask; theme clicks do nothing while it is empty.
     */
    private String mAuthorBitmapPath;
    /**
     * Compared by themeName so that clicking the already active theme does not restart the
     * preview.
     */
    private POThemeSingle mCurrentTheme;

    /**
     * Row 0 holds the "Empty" theme that LoadThemesTask inserts at the front of the list.
     */
    private static final int NO_THEME_INDEX = 0;

    private ArrayList<POThemeSingle> mThemeList;

    private ProgressDialog progressDialog;

    public static final String TASK_TAG = "loader";

    private int mWindowWidth;

    private View mLoadingView;

    /**
     * Set in onPause and after music or speed results, and consumed in onResume to rebuild the
     * preview once.
     */
    private boolean mNeedResume;
    /**
     * While true, loadThemes does nothing; cleared again in onEncodingEnd.
     */
    private boolean mStartEncoding;
    private int mLeftMargin;
    private ArrayList<POThemeSingle> mFilterList;
    private TextView mTitleLeft;
    private TextView mTitleNext;
    private TextView mTitleText;
    private CheckBox mVideoVolumn;
    private TextView mVideoPreviewMusic;
    private CheckBox mThemeVolumn;
    /**
     * Set by stopVideo and cleared by restart/startVideo; message 2 skips rebuilding the filter
     * while it is true.
     */
    private boolean mStopPlayer;
    private ImageView mPlayStatus;

    /**
     * Posted to the handler by LoadThemesTask, so the rows are built on the handler's thread after
     * parsing finishes.
     */
    private Runnable mGenThemes = new Runnable() {

        @Override
        public void run() {
            if (AssetsService.themeResult == null || isFinishing()) {
                return;
            } else {
                // Rows are built only when the list holds more than the "Empty" theme.
                if (mThemeList != null && mThemeList.size() > 1) {
                    // One extra slot covers the "Empty" theme at index 0; e.g. a theme number of 5
                    // builds rows 0 to 5, six in all. get(i) throws if the list holds fewer than
                    // len entries.
                    int len = 1 + Setting.getThemeNumber();
                    for (int i = 0; i < len; i++) {
                        POThemeSingle pt = mThemeList.get(i);
                        FilterRelativeLayout f = (FilterRelativeLayout) li.inflate(R.layout.item_filter, null);
                        // The stored index is what the click listener reads back as
                        // currentChioceIndex.
                        f.setIndex(i);
                        f.setTheme(pt);
                        f.setOnClickListener(chioceFilterCilckListener);
                        TextView tx = (TextView) f.findViewById(R.id.filter_item_name);
                        tx.setText(pt.themeName);
                        FilterThemeImage ptImage = (FilterThemeImage) f.findViewById(R.id.filter_item_image);
                        // decodeFile returns null if the icon cannot be read, which leaves the
                        // image empty.
                        Bitmap bitmap = BitmapFactory.decodeFile(pt.themeIcon);
                        ptImage.setImageBitmap(bitmap);
                        ll_FilterContainer.addView(f);
                    }
                    // Clicking the saved index applies the initial theme, row 0 on first load,
                    // through the same path as a user tap.
                    ll_FilterContainer.getChildAt(currentChioceIndex).performClick();
                }
            }
        }
    };
    private int currentChioceIndex = NO_THEME_INDEX;
    private View.OnClickListener chioceFilterCilckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The previous row is unmarked before currentChioceIndex is overwritten, so only one
            // row shows as chosen.
            FilterRelativeLayout frl = (FilterRelativeLayout) ll_FilterContainer.getChildAt(currentChioceIndex);
            frl.setChioce(false);
            currentChioceIndex = ((FilterRelativeLayout) v).getIndex();
            mVideoPath = mMediaObject.getOutputVideoPath();
            // The row index goes before the extension, e.g. "/v/clip.mp4" with row 3 becomes
            // "/v/clip3.mp4", so each theme encodes to its own file.
            mVideoPath = mVideoPath.replace(".mp4", currentChioceIndex + ".mp4");
            mThemeSurfaceView.setOutputPath(mVideoPath);
            ((FilterRelativeLayout) v).setChioce(true);
            POThemeSingle pt = ((FilterRelativeLayout) v).getTheme();
            // Without the author logo path, a click only moves the highlight and output path and
            // leaves the preview unchanged.
            if (pt != null && mMediaObject != null && StringUtils.isNotEmpty(mAuthorBitmapPath)) {
                if (mCurrentTheme == null || !mCurrentTheme.themeName.equals(pt.themeName)) {
                    String themeName = pt.themeName;
                    mCurrentTheme = pt;

                    if (mMediaObject.mThemeObject == null) {
                        mMediaObject.mThemeObject = new MediaThemeObject();
                    }
                    // Only MV themes reconfigure the surface; any other theme just restarts the
                    // preview with the settings already on the surface.
                    if (pt.isMV()) {
                        mMediaObject.mThemeObject.mMVThemeName = pt.themeName;
                        mMediaObject.mThemeObject.mMusicThemeName = pt.musicName;

                        // The surface is reset before the new folder, end image, input and music
                        // are set, so nothing is left from the previous theme.
                        mThemeSurfaceView.reset();
                        mThemeSurfaceView.setMVPath(pt.themeFolder);
                        mThemeSurfaceView.setTheme(pt);
                        mThemeSurfaceView.setVideoEndPath(mAuthorBitmapPath);
                        mThemeSurfaceView.setInputPath(mVideoTempPath);

                        mCurrentMusicPath = mCurrentTheme.musicPath;
                        mCurrentMusicTitle = mCurrentTheme.musicTitle;
                        mCurrentMusicName = mCurrentTheme.musicName;
                        mThemeSurfaceView.setMusicPath(mCurrentMusicPath);
                        // A user speed other than 1 overrides the theme's own speed.
                        mThemeSurfaceView.setSpeed(mCurrentSpeed == 1 ? mCurrentTheme.speed : mCurrentSpeed);
                    }
                    restart();
                }
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                progressDialog.show();
                break;
            case 1:
                progressDialog.dismiss();
                break;
            // Rebuilds the preview filter from the surface's current settings, showing a loading
            // dialog; it is skipped while the activity is finishing or the player is stopped.
            case 2:
                if (!isFinishing() && !mStopPlayer) {
                    progressDialog.setMessage(getResources().getString(R.string.loading_filter));
                    progressDialog.show();

                    mThemeSurfaceView.release();
                    mThemeSurfaceView.initFilter();
                }
                break;
            case 3:
                if (!isFinishing()) {
                    CommonUtil.Toast(R.string.record_preview_theme_load_faild);
                }
                break;
            // The preview is released before encoding starts, and polling begins right away.
            case HANDLER_ENCODING_START:
                if (!isFinishing()) {
                    progressDialog.setMessage(getResources().getString(R.string.record_preview_encoding));
                    progressDialog.show();
                    releaseVideo();
                    mThemeSurfaceView.startEncoding();
                    mHandler.sendEmptyMessage(HANDLER_ENCODING_PROGRESS);
                }
                break;
            case HANDLER_ENCODING_PROGRESS:
                // The value read with argument 4 is shown as a percentage and polled every 200 ms
                // until it reaches 100.
                int progress = UtilityAdapter.FilterParserInfo(4);
                if (progressDialog != null)
                    progressDialog.setMessage(getString(R.string.record_preview_encoding_format, progress));
                if (progress < 100) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_ENCODING_PROGRESS, 200);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_ENCODING_END);
                }
                break;
            case HANDLER_ENCODING_END:
                mDuration = UtilityAdapter.FilterParserInfo(5);
                mThemeSurfaceView.release();
                onEncodingEnd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the media object nothing can be previewed, so the screen shows a toast and
        // closes without setting a layout.
        mMediaObject = (MediaObject) getIntent().getSerializableExtra("extra_media_object");
        if (mMediaObject == null) {
            CommonUtil.Toast(R.string.record_read_object_faild);
            finish();
        } else {
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Fills the cache directory and output path that initView passes to the surface.
            prepareActivity();
            setContentView(R.layout.activity_filter);
        }
    }

    @Override
    protected void initView() {

        // Every handler case and loadThemes show their messages through this single dialog.
        progressDialog = CommonUtil.ProgressDialog(this, getResources().getString(R.string.loading), false);

        li = LayoutInflater.from(this);

        btn_Back = (Button) findViewById(R.id.filter_back);
        btn_Back.setOnClickListener(this);

        btn_Next = (Button) findViewById(R.id.filter_next);
        btn_Next.setOnClickListener(this);

        ll_FilterContainer = (LinearLayout) findViewById(R.id.filters);

        ibtn_Music = (ImageButton) findViewById(R.id.filter_music);
        ibtn_Music.setOnClickListener(this);

        ibtn_Speed = (ImageButton) findViewById(R.id.filter_speed);
        ibtn_Speed.setOnClickListener(this);

        ibtn_Mute = (ImageButton) findViewById(R.id.filter_mute);
        ibtn_Mute.setOnClickListener(this);

        mThemeSurfaceView = (ThemeSurfaceView) findViewById(R.id.filter_surface);
        // The surface reads the intent, output path and media object it is given here.
        mThemeSurfaceView.setIntent(getIntent());
        mThemeSurfaceView.setOutputPath(mVideoPath);
        mThemeSurfaceView.setMediaObject(mMediaObject);

        // The shared filter folder is set only when FileUtils.checkFile accepts the cache
        // directory.
        if (FileUtils.checkFile(mThemeCacheDir)) {
            mThemeSurfaceView.setFilterCommomPath(new File(mThemeCacheDir, "Common").getAbsolutePath());
        }
    }

    @Override
    protected void initData() {
        loadThemes();
    }

    /**
     * 准备主题缓存目录和视频路径
     */
    private boolean prepareActivity() {
        mWindowWidth = DeviceUtils.getScreenWidth(this);

        // External cache is used only when it is mounted and not removable; otherwise the internal
        // cache holds the themes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !AssetsService.isExternalStorageRemovable()) {
            mThemeCacheDir = new File(getExternalCacheDir(), "Theme");
        } else {
            mThemeCacheDir = new File(getCacheDir(), "Theme");
        }
        mVideoPath = mMediaObject.getOutputVideoPath();
        if (StringUtils.isNotEmpty(mVideoPath))
            mCoverPath = mVideoPath.replace(".mp4", ".jpg");

        // The clip that MV themes read as their input.
        mVideoTempPath = getIntent().getStringExtra("output");

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The native listener is registered only while in the foreground, so native events are not
        // turned into handler messages while paused.
        UtilityAdapter.registerNativeListener(this);
        // The preview is rebuilt only if it was released in onPause or a picker set mNeedResume,
        // and a theme has been chosen.
        if (mThemeSurfaceView != null && mNeedResume && mCurrentTheme != null) {
            restart();
        }
        mNeedResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UtilityAdapter.registerNativeListener(null);
        if (mThemeSurfaceView != null) {
            mNeedResume = true;
            // Frees the surface while paused; onResume rebuilds it.
            releaseVideo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data skips the pickers but still reaches the share-finish check below.
        if (data != null) {
            switch (requestCode) {
                case MUSIC_RESULT_CODE:
                    ChioceMusicModel cm = (ChioceMusicModel) data.getSerializableExtra(MUSIC_EXTRA_KEY);
                    mThemeSurfaceView.setMusicPath(cm.getMusicPath());
                    // The chosen music is stored on the current theme object in the list, so it
                    // stays with that theme and is sent back as the current name next time.
                    mCurrentTheme.musicPath = cm.getMusicPath();
                    mCurrentTheme.musicName = cm.getMusicName();

                    // onActivityResult runs before onResume, so this flag makes the returning
                    // onResume restart the preview with the new music.
                    mNeedResume = true;
                    break;
                case SPEED_RESULT_CODE:
                    mCurrentSpeed = data.getFloatExtra(SPEED_EXTRA_KEY, 1f);
                    // As at theme selection, speed 1 leaves an MV theme at its own speed.
                    mThemeSurfaceView.setSpeed(mCurrentSpeed == 1 && mCurrentTheme != null && mCurrentTheme.isMV()
                            ? mCurrentTheme.speed : mCurrentSpeed);

                    mNeedResume = true;
                    // The speed icon stays highlighted whenever a speed other than 1 is active.
                    if (mCurrentSpeed != 1) {
                        ibtn_Speed.setImageResource(R.drawable.filter_speed_chioce);
                    } else {
                        ibtn_Speed.setImageResource(R.drawable.filter_speed);
                    }
                    break;
            }
        }
        // When ShareVideoActivity returns RESULT_SHARE_FINISH, it is passed on to this screen's
        // caller and this screen closes.
        if(resultCode==Constant.RESULT_SHARE_FINISH){
            this.setResult(Constant.RESULT_SHARE_FINISH);
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_back:
                finish();
                break;
            case R.id.filter_next:
                startEncoding();
                break;
            case R.id.filter_music:
                // The music belongs to the current theme; before one is chosen there is none.
                if (mCurrentTheme == null)
                    break;
                // The current music name is passed so the picker can show it.
                Intent intent1 = new Intent(FilterActivity.this, ChioceMusicActivity.class);
                intent1.putExtra(CURRENT_MUSIC_NAME, mCurrentTheme.musicName);
                startActivityForResult(intent1, MUSIC_RESULT_CODE);
                break;
            case R.id.filter_speed:
                // The speed screen gets the current speed and returns its choice under
                // SPEED_EXTRA_KEY.
                Intent intent2 = new Intent(FilterActivity.this, TimeLpapseActivity.class);
                intent2.putExtra(CURRENT_SPEED, mCurrentSpeed);
                startActivityForResult(intent2, SPEED_RESULT_CODE);
                break;
            case R.id.filter_mute:
                // Each tap flips the state and icon, and restart() rebuilds the preview so the new
                // audio takes effect.
                if (isMute) {
                    isMute = false;
                    mThemeSurfaceView.setOrgiMute(false);
                    ibtn_Mute.setImageResource(R.drawable.filter_mute_close);
                } else {
                    isMute = true;
                    mThemeSurfaceView.setOrgiMute(true);
                    ibtn_Mute.setImageResource(R.drawable.filter_mute_open);
                }
                restart();
                break;
        }
    }

    /**
     * 载入所有特效
     */
    private void loadThemes() {
        // Runs only when not finishing and not encoding; the dialog stays up until a later handler
        // message dismisses it.
        if (!isFinishing() && !mStartEncoding) {
            progressDialog.setMessage(getResources().getString(R.string.record_preview_building));
            progressDialog.show();

            LoadThemesTask loadThemesTask = new LoadThemesTask();
            TaskUtils.executeTask(TASK_TAG, loadThemesTask);
        }
    }

    /**
     * Its work waits for the asset service, fills mThemeList and mAuthorBitmapPath, and ends by
     * posting mGenThemes.
     */
    private class LoadThemesTask extends AbstractTask {

        @Override
        protected void work() {
            // Polls every 500 ms until AssetsService stops, so theme files are read only after
            // they are in place.
            while (AssetsService.isRunning()) {
                SystemClock.sleep(500);
            }

            // With no theme result, mThemeList keeps its old value; mGenThemes checks the same
            // field and returns early.
            if (AssetsService.themeResult != null) {
                mThemeList = ThemeHelper.parseTheme(FilterActivity.this, mThemeCacheDir, "MusicVideoAssets",
                        R.array.theme_order);
                // The "Empty" theme goes to index 0 (NO_THEME_INDEX) only if its JSON loads.
                POThemeSingle orgiTheme = ThemeHelper.loadThemeJson(mThemeCacheDir, new File(mThemeCacheDir, "Empty"));
                if (orgiTheme != null)
                    mThemeList.add(0, orgiTheme);
            }

            // The logo text includes the stored user name; the returned path is used as the
            // video's end image for MV themes.
            mAuthorBitmapPath = ThemeHelper.updateVideoAuthorLogo(mThemeCacheDir,
                    getString(R.string.record_camera_author, AccountKeeper.readUserName(getApplicationContext())), false);

            mHandler.post(mGenThemes);
        }
    }

    @Override
    public void ndkNotify(int what, int arg1) {
        if (!isFinishing()) {
            mHandler.sendEmptyMessage(arg1);
        }
    }

    /**
     * Pauses playback, marks encoding, and clears any queued encoding messages so a second tap
     * starts a single new run.
     */
    private void startEncoding() {
        TCClick.event(TCClickConstant.GEN_VIDEO_CLICK);

        stopVideo();
        mStartEncoding = true;

        mHandler.removeMessages(HANDLER_ENCODING_START);
        mHandler.removeMessages(HANDLER_ENCODING_PROGRESS);
        mHandler.removeMessages(HANDLER_ENCODING_END);
        mHandler.sendEmptyMessage(HANDLER_ENCODING_START);
    }

    /**
     * Records the encoded file for sharing, opens the share screen and asks the media scanner to
     * index the file.
     */
    private void onEncodingEnd() {
        TCClick.event(TCClickConstant.GEN_VIDEO_FINISH);
        progressDialog.dismiss();

        mStartEncoding = false;

        ShareVideoModel svm = new ShareVideoModel();

        // The path is split on "/", e.g. "/sd/videos/day1/clip3.mp4" gives date "day1" and file
        // name "clip3.mp4".
        String[] info = mVideoPath.split("/");

        // The media object's key is parsed as a long timestamp; Long.valueOf throws
        // NumberFormatException if it is not numeric.
        svm.setCreate_at(App.getDate_YYYY_MM_DD_HH_MM_SS(Long.valueOf(mMediaObject.getmKey())));
        svm.setDate(info[info.length - 2]);
        svm.setFileName(info[info.length - 1]);
        svm.setFilePath(mVideoPath);
        svm.setIsShared(0);
        // A record is added only if no entry with that file name exists, so re-encoding the same
        // theme keeps one record.
        if (!ShareDataUtils.isExitsFile(svm.getFileName())) {
            ShareDataUtils.addShareVideoFileData(svm);
        }
        Intent intent = new Intent(this, ShareVideoActivity.class);
        intent.putExtra(Constant.FILE_PATH, mVideoPath);
        intent.putExtra(Constant.FILE_NAME, svm.getFileName());
        // Speed and theme name are read from the surface, so they match what was encoded.
        intent.putExtra(Constant.VIDEO_SPEED, mThemeSurfaceView.getSpeed());
        intent.putExtra(Constant.VIDEO_THEME_NAME, mThemeSurfaceView.getTheme().themeName);
        // When the share screen returns RESULT_SHARE_FINISH, onActivityResult closes this screen
        // as well.
        startActivityForResult(intent,100001);
        // 媒体数据库刷新
        MediaScannerConnection.scanFile(this, new String[] { mVideoPath }, null, null);

        ArrayList<ShareVideoModel> s = ShareDataUtils.queryShareVideoFileData();
        for (int i = 0; i < s.size(); i++) {
        }
    }

    private void releaseVideo() {
        // Pauses and clears first, then releases; used by onPause and before encoding.
        mThemeSurfaceView.pauseClearDelayed();
        mThemeSurfaceView.release();
    }

    /**
     * Debounces rebuilds: a pending message 2 is dropped and a new one is queued, so several taps
     * within 100 ms cause one rebuild, 100 ms after the last.
     */
    private synchronized void restart() {
        mStopPlayer = false;
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 100);
    }

    private void startVideo() {
        // Clears the stop flag so later rebuilds from message 2 are not skipped.
        mStopPlayer = false;
        mThemeSurfaceView.start();
    }

    private void stopVideo() {
        // Setting the flag first makes any already queued message 2 skip rebuilding the filter.
        mStopPlayer = true;
        mThemeSurfaceView.pause();
    }

}
