/*
 * Reads the picture list and start position from the intent and hands the list to a ViewPager
 * adapter that builds one ImageView per page. showPage keeps the title and time line in step with
 * the pager: it runs once for the start page and then on each page change.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.archives.model.Picture;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through: the Parcelable list "pictures", opened at "position".
 * The title counts the pictures and the time of the one shown is written under it.
 */
public class PictureBrowseActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    private ArrayList<Picture> pictures;
    private TextView mTvTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_browse;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initData() {
        // A missing extra becomes an empty list, so the adapter reports no pages and showPage
        // shows "0/0".
        pictures = getIntent().getParcelableArrayListExtra("pictures");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        mTvTime = findViewById(R.id.tv_picture_time);
        ViewPager pager = findViewById(R.id.vp_pictures);
        pager.setAdapter(new PicturePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Clamps the requested page into range: with 3 pictures a position of 7 becomes min(2, 7)
        // = 2, and with none, min(-1, x) is lifted to 0 by max.
        int position = Math.max(0, Math.min(pictures.size() - 1, getIntent().getIntExtra("position", 0)));
        // Jumps without animation; showPage is called directly because the pager does not report
        // onPageSelected when the page asked for is already current, as for position 0.
        pager.setCurrentItem(position, false);
        showPage(position);
    }

    private void showPage(int position) {
        // Shows position plus one over the count, e.g. "2/5" for the second of five.
        initTitleBar(null, pictures.isEmpty() ? "0/0" : (position + 1) + "/" + pictures.size(), null);
        // A null text clears the time line when there is nothing to show.
        mTvTime.setText(pictures.isEmpty() ? null : pictures.get(position).getTime());
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a fresh ImageView, scaled to fit whole inside the page.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide is bound to the activity, so its loads follow the activity's lifecycle.
            GlideApp.with(PictureBrowseActivity.this).load(pictures.get(position).getUrl()).into(image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the ImageView returned by instantiateItem, the same view isViewFromObject
            // compares against.
            container.removeView((View) object);
        }
    }
}
