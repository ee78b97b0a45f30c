/*
 * Adapts a list of chosen image files for an AdapterView and adds one trailing "add" tile until
 * nine files are chosen. getView inflates a fresh row every time, loads the file with Glide, and
 * shows the add icon only on the tile just past the last file. Every other tile gets a delete
 * button. The delete button removes its file by the position stored in its tag and redraws the
 * list.
 */
package com.seltavik.jkehrvip.modules.health.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;
import com.othershe.library.NiceImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePicsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is replaced by reference in setChoosePicsList, so later deletions change the
     * caller's list too.
     */
    private List<File> mChoosePics = new ArrayList<>();

    public ChoosePicsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Counts one slot for the add tile plus one per file. 3 files give 4, and 9 files give 10,
        // which exceeds 9, so the count is 9 and the add tile disappears.
        int position = 1;
        if (mChoosePics != null)
            position = position + mChoosePics.size();
        if (position > 9) {
            return mChoosePics.size();
        } else {
            return position;
        }

    }

    @Override
    public Object getItem(int position) {
        return mChoosePics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_report_add_pics, parent, false);

        NiceImageView ivPicImage = ViewHolderUtils.get(convertView, R.id.iv_pic_image);
        ImageView ivAddDefault = ViewHolderUtils.get(convertView,R.id.iv_add_default);
        FrameLayout flDeletePic = ViewHolderUtils.get(convertView, R.id.fl_delete_pic);
        //设置add与选择出来的照片。
        if (position < mChoosePics.size()) {
            File picFile = mChoosePics.get(position);
            Glide.with(mContext).load(picFile.getPath()).into(ivPicImage);
        }

        // The slot at index size() is the add tile: add icon shown, delete hidden.
        if (position == mChoosePics.size()) {
            ivAddDefault.setVisibility(View.VISIBLE);
            flDeletePic.setVisibility(View.INVISIBLE);
        } else {
            ivAddDefault.setVisibility(View.INVISIBLE);
            flDeletePic.setVisibility(View.VISIBLE);
        }
        // The tag carries the row position for deletePic, which removes that index from the list.
        flDeletePic.setTag(position);
        flDeletePic.setOnClickListener(v -> deletePic(flDeletePic, v));
        return convertView;
    }

    private void deletePic(FrameLayout deleteButton, View view) {
        int position = (int) deleteButton.getTag();
        mChoosePics.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 设置已选择的图片文件列表
     *
     * @param photo 图片文件列表
     */
    public void setChoosePicsList(List<File> photo) {
        // Keeps the given list itself, not a copy, and redraws.
        mChoosePics = photo;
        notifyDataSetChanged();
    }

    /**
     * 获取已经选择的图片文件.
     */
    public List<File> getPicUrllist() {
        return mChoosePics;
    }
}
