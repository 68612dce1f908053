/*
 * Lists the user's studio videos in rows of up to three. Each inner list of myStudioAdapterData is
 * one row, and showDateLable holds, at the same index, whether that row opens a date group and
 * shows its date. Each cover loads either from the network or through a local decoder, depending
 * on its path prefix. A tap opens MyStudioPlayVideoActivity with the model, and a long press asks
 * whether to delete the video. A local video is deleted at once, along with its record, its cell
 * and its files. A shared video is first deleted through VideoWebService behind a progress dialog,
 * and the lists change only after a non-null reply. On both paths a row left empty is removed
 * together with its label, which keeps the two lists aligned by index.
 */
package com.sysato.videoeditor.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.image.ImageLoader;
import com.sysato.videoeditor.BaseActivity;
import com.sysato.videoeditor.MyStudioPlayVideoActivity;
import com.sysato.videoeditor.R;
import com.sysato.videoeditor.db.ShareDataUtils;
import com.sysato.videoeditor.global.AccountKeeper;
import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.image.CoverViewDisplayer;
import com.sysato.videoeditor.image.LocalImgDecoder;
import com.sysato.videoeditor.model.ShareVideoModel;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.webservice.VideoWebService;
import com.sysato.videoeditor.widget.MyStudioCover;
import com.sysato.web.WebListener;
import com.yixia.camera.util.FileUtils;

import java.util.ArrayList;

public class MyStudioAdapter extends BaseAdapter {
    /**
     * Values stored in showDateLable: SHOW_DATE marks a row that starts a date group.
     */
    public static final int SHOW_DATE = 0;
    public static final int DO_NOT_SHOW_DATE = 1;
    private static final int SECOND_ITEM = 2;
    private static final int THIRD_ITEM = 3;
    private static final int RES_ID = 0;
    /**
     * Cell indices within a row, handed to the long-click handler so a delete knows which entry to
     * remove.
     */
    private static final int FIRST_POSITION = 0;
    private static final int SECOND_POSITION = 1;
    private static final int THIRD_POSITION = 2;

    private LayoutInflater li;
    private ArrayList<ArrayList<ShareVideoModel>> myStudioAdapterData;
    private ArrayList<Integer> showDateLable;// 保存myStudioAdapter的日期Lable
    private BaseActivity context;
    private ProgressDialog progress;
    private int dataSize = 0;

    public MyStudioAdapter(BaseActivity context, ArrayList<ArrayList<ShareVideoModel>> myStudioAdapterData,
            ArrayList<Integer> showDateLable) {
        this.context = context;
        li = LayoutInflater.from(this.context);
        this.myStudioAdapterData = myStudioAdapterData;
        this.showDateLable = showDateLable;
        progress = CommonUtil.ProgressDialog(context, context.getResources()
                .getString(R.string.handling), false);
    }

    @Override
    public int getCount() {
        return myStudioAdapterData.size();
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
        ViewHolder vh;
        if (convertView == null) {
            convertView = li.inflate(R.layout.listitem_mystudio, null);
            vh = new ViewHolder();
            vh.first = (MyStudioCover) convertView.findViewById(R.id.listitem_mystudio_first);
            vh.second = (MyStudioCover) convertView.findViewById(R.id.listitem_mystudio_second);
            vh.third = (MyStudioCover) convertView.findViewById(R.id.listitem_mystudio_third);
            vh.tv_Date = (TextView) convertView.findViewById(R.id.listitem_mystudio_date);
            vh.rl_Circle = (RelativeLayout) convertView.findViewById(R.id.listitem_mystudio_circle);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every row must hold at least one model, or get(0) throws; the delete paths keep this
        // true by removing rows that become empty.
        final ShareVideoModel firstItemModel = myStudioAdapterData.get(position).get(0);
        vh.first.setIsShared(firstItemModel.mIsFromNet);
        vh.first.setCoverImageBitmap(null);
        if (isCoverFromHttp(firstItemModel.getCoverPath())) {
            ImageLoader.loadImage(firstItemModel.getCoverPath(), CoverViewDisplayer.getInstance(), vh.first,RES_ID);
        } else {
            ImageLoader.loadImage(firstItemModel.getCoverPath(), LocalImgDecoder.getInstance(),CoverViewDisplayer.getInstance(), vh.first,RES_ID);
        }
        vh.first.setOnClickListener(getClickListener(firstItemModel));
        // The row position and cell index are captured at bind time and passed on to the delete
        // dialog.
        vh.first.setOnLongClickListener(getOnLongClickListener(firstItemModel, position, FIRST_POSITION));

        // The second cell is shown for rows of two or more and the third only for rows of exactly
        // three; any entries past the third are not displayed.
        if (myStudioAdapterData.get(position).size() >= 2) {
            final ShareVideoModel secnodItemModel = myStudioAdapterData.get(position).get(1);
            vh.second.setIsShared(secnodItemModel.mIsFromNet);
            vh.second.setCoverImageBitmap(null);
            if (isCoverFromHttp(secnodItemModel.getCoverPath())) {
                ImageLoader.loadImage(secnodItemModel.getCoverPath(), CoverViewDisplayer.getInstance(), vh.second,RES_ID);
            } else {
                ImageLoader.loadImage(secnodItemModel.getCoverPath(), LocalImgDecoder.getInstance(),CoverViewDisplayer.getInstance(), vh.second,RES_ID);
            }
            vh.second.setOnClickListener(getClickListener(secnodItemModel));
            vh.second.setOnLongClickListener(getOnLongClickListener(secnodItemModel, position, SECOND_POSITION));
            vh.second.setVisibility(View.VISIBLE);
        } else {
            vh.second.setVisibility(View.INVISIBLE);
        }

        if (myStudioAdapterData.get(position).size() == 3) {
            final ShareVideoModel thirdItemModel = myStudioAdapterData.get(position).get(2);
            vh.third.setIsShared(thirdItemModel.mIsFromNet);
            vh.third.setCoverImageBitmap(null);
            if (isCoverFromHttp(thirdItemModel.getCoverPath())) {
                ImageLoader.loadImage(thirdItemModel.getCoverPath(), CoverViewDisplayer.getInstance(), vh.third,RES_ID);
            } else {
                ImageLoader.loadImage(thirdItemModel.getCoverPath(), LocalImgDecoder.getInstance(),CoverViewDisplayer.getInstance(), vh.third,RES_ID);
            }
            vh.third.setOnClickListener(getClickListener(thirdItemModel));
            vh.third.setOnLongClickListener(getOnLongClickListener(thirdItemModel, position, THIRD_POSITION));
            vh.third.setVisibility(View.VISIBLE);
        } else {
            vh.third.setVisibility(View.INVISIBLE);
        }

        // The date text comes from the row's first model, and GONE removes the header's space for
        // rows that continue a group.
        if (showDateLable.get(position) == SHOW_DATE) {
            vh.tv_Date.setVisibility(View.VISIBLE);
            vh.tv_Date.setText(myStudioAdapterData.get(position).get(0).getDate());
            vh.rl_Circle.setVisibility(View.VISIBLE);
        } else {
            vh.tv_Date.setVisibility(View.GONE);
            vh.rl_Circle.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        MyStudioCover first, second, third;
        TextView tv_Date;
        ImageView iv_CircleLine;
        RelativeLayout rl_Circle;
    }

    private View.OnClickListener getClickListener(final ShareVideoModel model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyStudioPlayVideoActivity.class);
                intent.putExtra(Constant.VIDEO_DATA, model);
                context.startActivity(intent);
            }
        };
    }

    private View.OnLongClickListener getOnLongClickListener(final ShareVideoModel model, final int pPosition, final int cPosition) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialog(model, pPosition, cPosition);
                // Returning true consumes the long press, so a normal click is not also delivered
                // and the video does not open.
                return true;
            }
        };
    }

    private boolean isCoverFromHttp(String url) {
        // Only the first four characters are compared, so https addresses count as remote too, and
        // anything else is decoded as a local file path.
        return url.subSequence(0, 4).equals("http");
    }

    /**
     * Drops the label of a removed row, so the labels stay with their rows. A row that continued
     * the removed row's date now starts it, and shows the date.
     */
    private void removeDateLable(int row) {
        // The row argument is an int, so remove drops by index and returns the label. Example:
        // labels [SHOW, DO_NOT, SHOW] with row 0 removed leave [DO_NOT, SHOW], and the first entry
        // is then set to SHOW so the next row takes over the date header. If the removed row was
        // the last one, nothing moves up.
        if (showDateLable.remove(row) == SHOW_DATE && row < showDateLable.size()) {
            showDateLable.set(row, SHOW_DATE);
        }
    }

    private void showDialog(final ShareVideoModel model, final int pPosition, final int cPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm_delete_video);
        // Not cancelable, so only the two buttons close the dialog, not the back key.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An mIsFromNet of 0 takes the local path, which makes no server call.
                if (model.mIsFromNet == 0) {
                    ShareDataUtils.deleteShareVideoFile(model.getFileName());
                    // The cell is removed first, then its row if it is now empty, and only then is
                    // the list redrawn, so getView never sees an empty row.
                    myStudioAdapterData.get(pPosition).remove(cPosition);
                    if (myStudioAdapterData.get(pPosition).size() == 0) {
                        myStudioAdapterData.remove(pPosition);
                        removeDateLable(pPosition);
                    }
                    notifyDataSetChanged();
                    // The video and cover files are deleted after the redraw; the cover path here
                    // is a local one.
                    FileUtils.deleteFile(model.getFilePath());
                    FileUtils.deleteFile(model.getCoverPath());
                } else {
                    // The dialog stays up until the reply arrives and is dismissed first on both
                    // success and failure.
                    progress.show();
                    VideoWebService.deleteVideo(AccountKeeper.readUserId(context), model.getId(),
                            new WebListener() {
                                @Override
                                public void onDataLoadFinished(int service, Bundle params, Object result) {
                                    progress.dismiss();
                                    // A null result counts as a failed request: the user sees a
                                    // network error and the lists stay unchanged.
                                    if (result == null) {
                                        CommonUtil.Toast(R.string.handl_net_work_error);
                                        return;
                                    }

                                    ShareDataUtils.deleteShareVideoFile(model.getFileName());
                                    myStudioAdapterData.get(pPosition).remove(cPosition);
                                    if (myStudioAdapterData.get(pPosition).size() == 0) {
                                        myStudioAdapterData.remove(pPosition);
                                        removeDateLable(pPosition);
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; no data is touched.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
