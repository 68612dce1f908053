/*
 * Backs the video square list, which shows two videos per row: row n shows items 2n and 2n+1, and
 * the count rounds up so a lone last item still gets a row. Each cell loads its cover and avatar
 * through ImageLoader, and a tap on the cover opens PlayVideoActivity with the video id. The last
 * row also carries a load-more footer driven by two flags the owner sets. setNoMoreData hides the
 * footer. setShowPrompt swaps its spinner for a prompt; tapping the prompt clears it, redraws, and
 * asks the supplied OnLastItemVisibleListener to load more. The adapter keeps the caller's list
 * reference, so the caller's additions appear after notifyDataSetChanged.
 */
package com.sysato.videoeditor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sysato.image.ImageLoader;
import com.sysato.image.ImageViewDisplayer;
import com.sysato.videoeditor.BaseActivity;
import com.sysato.videoeditor.PlayVideoActivity;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.HomeAvatarDisplayer;
import com.sysato.videoeditor.model.GetSquareVideoModel;
import com.sysato.videoeditor.widget.HomeItem;

import java.util.ArrayList;

/**
 * 视频广场ListView的adapter
 *
 */
public class HomeAdapter extends BaseAdapter {
    private LayoutInflater li;
    private BaseActivity context;
    private ArrayList<GetSquareVideoModel.Data> squareDataList;
    /**
     * When true, the last row's footer is hidden.
     */
    private boolean isNoMoreData = false;
    /**
     * When true, the footer shows a tappable prompt in place of the spinner.
     */
    private boolean isShowPrompt = false;
    private PullToRefreshBase.OnLastItemVisibleListener homeOnLastItemVisibleListener;

    public HomeAdapter(BaseActivity context, ArrayList<GetSquareVideoModel.Data> squareDataList,
            PullToRefreshBase.OnLastItemVisibleListener homeOnLastItemVisibleListener) {
        this.context = context;
        li = LayoutInflater.from(context);
        this.squareDataList = squareDataList;
        this.homeOnLastItemVisibleListener = homeOnLastItemVisibleListener;
    }

    /**
     * 因为每一个item行显示2个视频片段，所以共(squareDataList.size()+1) / 2
     */
    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return squareDataList == null ? 0 : getCount(squareDataList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = li.inflate(R.layout.listitem_home, null);
            holder.fir = (HomeItem) convertView.findViewById(R.id.home_listitem_fir);
            holder.sec = (HomeItem) convertView.findViewById(R.id.home_listitem_sec);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.home_listitem_progress);
            holder.rl_LoadMore = (RelativeLayout) convertView.findViewById(R.id.home_listitem_loading_more);
            holder.tv_Prompt = (TextView) convertView.findViewById(R.id.home_listitem_prompt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Worked example with 5 items: getCount gives 3 rows, and row 2 shows index 4 in the first
        // cell while index 5 is out of range, so the second cell is hidden.
        final int indexFir = position * 2;
        // Clearing the bitmap first stops a recycled cell from showing the previous row's cover
        // while the new image loads.
        holder.fir.iv_Cover.setImageBitmap(null);
        ImageLoader.loadImage(squareDataList.get(indexFir).cover, ImageViewDisplayer.getInstance(),
                holder.fir.iv_Cover, 0);
        holder.fir.iv_Cover.setOnClickListener(getClickListener(squareDataList.get(indexFir)));
        holder.fir.headImageView.setImageBitmap(null);
        ImageLoader.loadImage(squareDataList.get(indexFir).avata, HomeAvatarDisplayer.getInstance(),
                holder.fir.headImageView, 0);
        holder.fir.tv_VideoTitle.setText(squareDataList.get(indexFir).title);

        int indexSec = position * 2 + 1;
        // The second cell is filled only when its index exists, which fails only on the last row
        // of an odd-sized list.
        if (indexSec < squareDataList.size()) {
            holder.sec.iv_Cover.setImageBitmap(null);
            ImageLoader.loadImage(squareDataList.get(indexSec).cover, ImageViewDisplayer.getInstance(),
                    holder.sec.iv_Cover, 0);
            holder.sec.iv_Cover.setOnClickListener(getClickListener(squareDataList.get(indexSec)));
            holder.sec.headImageView.setImageBitmap(null);
            ImageLoader.loadImage(squareDataList.get(indexSec).avata, HomeAvatarDisplayer.getInstance(),
                    holder.sec.headImageView, 0);
            holder.sec.tv_VideoTitle.setText(squareDataList.get(indexSec).title);
            holder.sec.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
            holder.sec.setVisibility(View.INVISIBLE);
        }

        // Only the last row can show the footer, and only while more data may still come.
        if (position == getCount() - 1) {
            if (!isNoMoreData) {
                holder.rl_LoadMore.setVisibility(View.VISIBLE);
            } else {
                holder.rl_LoadMore.setVisibility(View.GONE);
            }
        } else {
            holder.rl_LoadMore.setVisibility(View.GONE);
        }

        // This branch runs for every row, but the footer it configures is visible only on the last
        // row.
        if (isShowPrompt) {
            holder.tv_Prompt.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
            holder.rl_LoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared and the list redrawn before the request, so the spinner
                    // is back on screen while more data loads.
                    isShowPrompt = false;
                    notifyDataSetChanged();
                    // The listener given to the constructor must be non-null by the time the
                    // prompt is tapped.
                    homeOnLastItemVisibleListener.onLastItemVisible();
                }
            });
        } else {
            holder.tv_Prompt.setVisibility(View.INVISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            // Clearing the listener keeps a recycled footer from holding a stale retry action.
            holder.rl_LoadMore.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Rounds length/2 up: 0 gives 0, 4 gives 2, 5 gives 3.
     */
    private int getCount(int length) {
        return (length % 2 == 0) ? length / 2 : length / 2 + 1;
    }

    /**
     * 点击一个item播放对应的视频
     */
    private View.OnClickListener getClickListener(final GetSquareVideoModel.Data data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The player receives the video id as a string under VIDEO_DATA.
                intent.putExtra(Constant.VIDEO_DATA, String.valueOf(data.id));
                context.startActivity(intent);

            }
        };
    }

    private class ViewHolder {
        public HomeItem fir, sec;
        public RelativeLayout rl_LoadMore;
        public TextView tv_Prompt;
        public ProgressBar progress;
    }

    /**
     * Neither setter redraws; the caller must call notifyDataSetChanged for the footer to change.
     */
    public void setNoMoreData(boolean isNoMoreData) {
        this.isNoMoreData = isNoMoreData;
    }

    public void setShowPrompt(boolean isShowPrompt) {
        this.isShowPrompt = isShowPrompt;
    }
}
