/*
 * Shows a list of music tracks with a check mark on the chosen one, and plays the chosen track's
 * file for as long as it stays chosen. The constructor selects the track at index musicDic and
 * starts playing it at once. Tapping another row moves the selection, redraws the list and swaps
 * the player for a new one on the new track. One MediaPlayer field is shared by the row click
 * handler, the completion callback and the public pause, resume and release methods. The field is
 * null after a release or after a track ends, and then pause and resume do nothing.
 */
package com.sysato.videoeditor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.R;
import com.sysato.videoeditor.model.ChioceMusicModel;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ChioceMusicAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
    private MediaPlayer musicPlayer;
    private File file;
    private ChioceMusicModel choseModel;
    /**
     * Index into musicData of the chosen row; getView compares each row's position with it to
     * decide where the check mark goes.
     */
    private int chiocePosition = 0;

    private LayoutInflater li;
    private LinkedList<ChioceMusicModel> musicData;
    /**
     * Style values a model may carry; musicStyleMap maps each one to its localized label, and any
     * other style looks up as null.
     */
    private final String COMEDY = "Comedy";
    private final String HAPPY = "Happy";
    private final String POP = "Pop";
    private final String RELAX = "Relax";
    private final String ROMANTIC = "Romantic";
    private HashMap<String, String> musicStyleMap = new HashMap<String, String>();
    private Context context;

    public ChioceMusicAdapter(Context context, LinkedList<ChioceMusicModel> musicData, int musicDic) {
        this.musicData = musicData;
        this.context = context;
        li = LayoutInflater.from(context);
        Resources res = context.getResources();
        musicStyleMap.put(COMEDY, res.getString(R.string.music_type_comedy));
        musicStyleMap.put(HAPPY, res.getString(R.string.music_type_happy));
        musicStyleMap.put(POP, res.getString(R.string.music_type_pop));
        musicStyleMap.put(RELAX, res.getString(R.string.music_type_relax));
        musicStyleMap.put(ROMANTIC, res.getString(R.string.music_type_romantic));
        // musicDic must lie in 0..size-1, otherwise the list throws before any player is created.
        choseModel = musicData.get(musicDic);
        chiocePosition = musicDic;
        // Playback of the initial track starts as soon as the adapter is built.
        initMusicPlayer();
    }

    public ChioceMusicModel getChoseModel() {
        return choseModel;
    }

    @Override
    public int getCount() {
        return musicData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility below is set in both branches; otherwise a reused
        // row would keep the check mark or download button of its earlier position.
        ViewHolder vh;
        if (convertView == null) {
            convertView = li.inflate(R.layout.listitem_chioce_music, null);
            vh = new ViewHolder();
            vh.tv_MusicName = (TextView) convertView.findViewById(R.id.music_name);
            vh.tv_MusicStyle = (TextView) convertView.findViewById(R.id.music_style);
            vh.iv_Ok = (ImageView) convertView.findViewById(R.id.music_ok);
            vh.ibtn_Download = (ImageButton) convertView.findViewById(R.id.music_download);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.tv_MusicName.setText(musicData.get(position).getMusicName());
        vh.tv_MusicStyle.setText(musicStyleMap.get(musicData.get(position).getStyle()));
        // getStyle must not return null, since equals is called on it; an empty style hides the
        // label.
        if (musicData.get(position).getStyle().equals("")) {
            vh.tv_MusicStyle.setVisibility(View.GONE);
        } else {
            vh.tv_MusicStyle.setVisibility(View.VISIBLE);
        }

        if (chiocePosition == position) {
            vh.iv_Ok.setVisibility(View.VISIBLE);
        } else {
            vh.iv_Ok.setVisibility(View.INVISIBLE);
        }

        if (musicData.get(position).isNeedDownload()) {
            vh.ibtn_Download.setVisibility(View.VISIBLE);
        } else {
            vh.ibtn_Download.setVisibility(View.INVISIBLE);
        }
        // A new listener is attached on every bind, so the captured position always matches the
        // row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen does nothing, so its track keeps playing
                // instead of restarting.
                if (chiocePosition != position) {
                    chiocePosition = position;
                    choseModel = musicData.get(position);
                    notifyDataSetChanged();
                    // The old player is released before the new one is made, so at most one player
                    // is held at a time.
                    releaseMusicPlayer();
                    initMusicPlayer();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tv_MusicName;
        TextView tv_MusicStyle;
        ImageView iv_Ok;
        ImageButton ibtn_Download;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Once a track ends the player is freed and nulled, so resumeMusicPlayer cannot restart
        // it; only choosing a different row plays music again.
        releaseMusicPlayer();
    }

    /**
     * prepare() is synchronous, so this blocks the calling thread until the file is ready. Any
     * failure, such as an unreadable path, is printed and swallowed, and the unstarted player
     * stays in the field, where releaseMusicPlayer still frees it.
     */
    private void initMusicPlayer() {
        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            musicPlayer.setDataSource(choseModel.getMusicPath());
            // The listener is set before start so that the end of this track reaches onCompletion.
            musicPlayer.setOnCompletionListener(this);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseMusicPlayer() {
        // Calling this again is a no-op because the field is nulled after release.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public void pauseMusicPlayer() {
        // The isPlaying check means an already paused or finished player is left as it is.
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    public void resumeMusicPlayer() {
        if (musicPlayer != null) {
            musicPlayer.start();
        }
    }
}
