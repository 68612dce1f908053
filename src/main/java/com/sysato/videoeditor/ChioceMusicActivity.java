/*
 * Builds a music picker list: a "no music" entry at index 0, then every .mp3 file found one level
 * down in each subdirectory of AssetsService.musicResult, with the subdirectory name as its style.
 * initData marks the entry whose name matches the name passed in the intent and hands the list and
 * that index to ChioceMusicAdapter. The lifecycle methods forward resume, pause and release to the
 * adapter's player. The confirm button returns the adapter's chosen model only when its name
 * differs from the starting selection.
 */
package com.sysato.videoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sysato.videoeditor.adapter.ChioceMusicAdapter;
import com.sysato.videoeditor.model.ChioceMusicModel;
import com.sysato.videoeditor.service.AssetsService;
import com.sysato.videoeditor.util.CommonUtil;

import java.io.File;
import java.util.LinkedList;

public class ChioceMusicActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = ChioceMusicActivity.class.toString();

	// 标题栏右边按钮
	private Button btn_CommonRight;
	// 标题栏左边按钮
	private Button btn_CommonLeft;
	// 标题栏内容
	private TextView tv_CommonTitle;

	// 音乐列表
	private ListView lv_Music;
	// 音乐列表数据
	private LinkedList<ChioceMusicModel> musicData = new LinkedList<ChioceMusicModel>();
	// 音乐列表适配器
	private ChioceMusicAdapter adapter;

	// 进度对话框
	private ProgressDialog dialog;

	private String chioceMusicName;// 当前选择的音乐名
	/**
	 * Stays 0, the "no music" entry, unless a scanned file's name matches chioceMusicName.
	 */
	private int chioceMusicPosition = 0; // 当前选择item位置

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chioce_music);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is only assigned in initData, so these lifecycle calls rely on initData
		// having run first.
		adapter.resumeMusicPlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.pauseMusicPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.releaseMusicPlayer();
	}


	@Override
	protected void initView() {
		dialog = CommonUtil.ProgressDialog(ChioceMusicActivity.this, "加载中...",
				false);

		btn_CommonLeft = (Button) findViewById(R.id.common_left);
		btn_CommonLeft.setBackgroundResource(R.drawable.common_cancel);
		btn_CommonLeft.setText("");
		btn_CommonLeft.setOnClickListener(this);
		btn_CommonRight = (Button) findViewById(R.id.common_right);
		btn_CommonRight.setBackgroundResource(R.drawable.common_ok);
		btn_CommonRight.setText("");
		btn_CommonRight.setOnClickListener(this);
		tv_CommonTitle = (TextView) findViewById(R.id.common_title_lable);
		tv_CommonTitle.setText(R.string.chioce_music_title);
		lv_Music = (ListView) findViewById(R.id.music_list);
	}

	@Override
	protected void initData() {
		chioceMusicName = getIntent().getStringExtra(FilterActivity.CURRENT_MUSIC_NAME);

		// Fixed first entry with an empty path, which stands for choosing no background music.
		ChioceMusicModel changeVoice = new ChioceMusicModel();
		changeVoice.setStyle("");
		changeVoice.setMusicName("无音乐");
		changeVoice.setMusicPath("");
		changeVoice.setNeedDownload(false);
		musicData.add(changeVoice);
		
		// A missing or empty name is mapped to the "no music" name, so chioceMusicName is non-null
		// when compared in onClick.
		if (chioceMusicName == null || chioceMusicName.equals("")){
			chioceMusicName = "无音乐";
			chioceMusicPosition = 0;
		}
		
		// Only subdirectories are scanned and loose top-level files are skipped; names match if
		// they contain ".mp3" anywhere, and every ".mp3" occurrence is stripped to form the
		// display name.
		for (int i = 0; i < AssetsService.musicResult.list().length; i++) {
			File file = new File(AssetsService.musicResult.getAbsolutePath()
					+ "/" + AssetsService.musicResult.list()[i]);
			if (file.isDirectory()) {
				for (int j = 0; j < file.list().length; j++) {
					if (file.list()[j].contains(".mp3")) {
						ChioceMusicModel model = new ChioceMusicModel();
						model.setNeedDownload(false);
						model.setMusicName(file.list()[j].replace(".mp3", ""));
						model.setMusicPath(AssetsService.musicResult
								.getAbsolutePath()
								+ "/"
								+ AssetsService.musicResult.list()[i]
								+ "/"
								+ file.list()[j]);
						model.setStyle(AssetsService.musicResult.list()[i]);
						if (model.getMusicName().equals(chioceMusicName)){
							// The size before adding is the index the model gets; e.g. after "no
							// music" and two songs, the next song is index 3. If the same name
							// appears in several styles, the last one wins.
							chioceMusicPosition = musicData.size();
						}
						musicData.add(model);
					}
				}
			}
		}

		adapter = new ChioceMusicAdapter(this, musicData, chioceMusicPosition);
		lv_Music.setAdapter(adapter);
		lv_Music.setSelection(chioceMusicPosition);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left:
			finish();
			break;
		case R.id.common_right:
			// Only names are compared, so the same song picked under another style counts as
			// unchanged. In that case no result is set, and the caller sees the default cancelled
			// result.
			if (!chioceMusicName.equals(adapter.getChoseModel().getMusicName())) {
				Intent it = new Intent();
				it.putExtra(FilterActivity.MUSIC_EXTRA_KEY,
						adapter.getChoseModel());
				setResult(FilterActivity.MUSIC_RESULT_CODE, it);
			} else {
				CommonUtil.Toast("未选择新音乐");
			}
			finish();
			break;
		default:
			break;
		}
	}
}
