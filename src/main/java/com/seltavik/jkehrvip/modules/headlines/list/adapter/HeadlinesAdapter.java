/*
 * Supplies the pages of a FlipViewController, one page per HeadlineItem, whose type picks a layout
 * showing one, three or four NewsInfo entries. getView inflates the layout for the type that
 * getItemViewType reports, then passes it to the matching bind method, which fills the text,
 * starts Glide image loads and attaches click listeners. Each image's url is stored as a view tag
 * keyed by its ImageView id, and every finished load asks the flip controller to refresh that
 * page. The item list is created by the first call to addHeadlinesData or setHeadlinesData, and
 * getCount reports zero pages until then.
 */
package com.seltavik.jkehrvip.modules.headlines.list.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.headlines.list.model.HeadlineItem;
import com.seltavik.jkehrvip.modules.headlines.list.model.NewsInfo;
import com.seltavik.jkehrvip.modules.headlines.list.view.flip.FlipViewController;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesAdapter extends BaseAdapter {

    /**
     * Pages in display order; null until the first add or set call. getAdapterList hands out this
     * same instance, so edits made through it reach the adapter without a notifyDataSetChanged
     * call.
     */
    private List<HeadlineItem> items;
    /**
     * Built once from the application context returned by SeltaVikVipApplication, and used for
     * every page getView inflates.
     */
    private LayoutInflater inflater;
    /**
     * Told to refreshPage(position) from each image callback, so the page that owns the ImageView
     * is redrawn once its drawable arrives.
     */
    private FlipViewController flipController;
    /**
     * Set through setItemClickListener; gets the page position and the entry index inside that
     * page.
     */
    private OnHeadlineItemClickListener itemClickListener;

    /**
     * BaseAdapter needs view type ids in the range 0 to getViewTypeCount() - 1, so these three run
     * 0, 1, 2 with no gaps.
     */
    private static final int VIEW_TYPE_ONE = 0;
    private static final int VIEW_TYPE_THREE = 1;
    private static final int VIEW_TYPE_FOUR = 2;

    /**
     * Must equal the number of distinct values getItemViewType can return, which is three here.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    public HeadlinesAdapter(FlipViewController flipController) {
        this.flipController = flipController;
        this.inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 1 shows one news entry, type 2 three entries, anything else four entries
        switch (items.get(position).getType()) {
            case 1:
                return VIEW_TYPE_ONE;
            case 2:
                return VIEW_TYPE_THREE;
            // Every type other than 1 or 2 lands here, including 0 and negative values, so an item
            // of type 7 gets the four-entry layout.
            default:
                return VIEW_TYPE_FOUR;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh layout for the type is inflated on every call and the incoming convertView is
        // replaced. With attachToRoot false, parent only supplies layout params and the view is
        // returned unattached.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ONE:
                convertView = inflater.inflate(R.layout.adapter_headline_one, parent, false);
                break;
            case VIEW_TYPE_THREE:
                convertView = inflater.inflate(R.layout.adapter_headline_three, parent, false);
                break;
            case VIEW_TYPE_FOUR:
                convertView = inflater.inflate(R.layout.adapter_headline_four, parent, false);
                break;
            // Not reached, since getItemViewType only returns the three constants; if it were,
            // convertView would stay as passed in.
            default:
        }
        HeadlineItem headlineItem = items.get(position);
        // Binding runs after inflation so the ViewHolderUtils lookups in the bind methods search
        // the layout just inflated for this type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ONE:
                bindOneItem(convertView, headlineItem, position);
                break;
            case VIEW_TYPE_THREE:
                bindThreeItems(convertView, headlineItem, position);
                break;
            case VIEW_TYPE_FOUR:
                bindFourItems(convertView, headlineItem, position);
                break;
            default:
        }
        return convertView;
    }

    /**
     * The view argument is not read, and the listener gets child index 0 because the one-entry
     * layout has only its first entry.
     */
    private void dispatchItemClick(int pos, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(pos, 0);
        }
    }

    /**
     * Fills the one-entry layout from the first NewsInfo, using its full-size image, and routes a
     * tap anywhere on ll_one_type through dispatchItemClick.
     */
    private void bindOneItem(View convertView, HeadlineItem headlineItem, final int pos) {
        LinearLayout item = ViewHolderUtils.get(convertView, R.id.ll_one_type);
        final ImageView img = ViewHolderUtils.get(convertView, R.id.iv_one_image);
        TextView title = ViewHolderUtils.get(convertView, R.id.tv_one_title);
        TextView desp = ViewHolderUtils.get(convertView, R.id.tv_one_desc);
        TextView source = ViewHolderUtils.get(convertView, R.id.tv_one_author);
        TextView date = ViewHolderUtils.get(convertView, R.id.tv_one_time);

        List<NewsInfo> newsInfos = headlineItem.getNewsInfoDTOs();
        // A null or empty entry list skips all text and image binding, leaving the inflated
        // defaults, but the click listener below is still attached.
        if (!CollectionUtils.isEmpty(newsInfos) && newsInfos.size() > 0) {
            NewsInfo info = newsInfos.get(0);
            // The image url is kept as a tag so the same image is not loaded again
            if (!info.getImgFull().equals(img.getTag(R.id.iv_one_image))) {
                // Glide loads into a SimpleTarget rather than straight into the ImageView; when
                // the drawable is ready the callback sets it and asks the flip controller to
                // redraw page pos.
                GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgFull()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        img.setImageDrawable(resource);
                        flipController.refreshPage(pos);
                    }
                });
                // The tag is set as soon as the request starts, before the image arrives, so a
                // second bind of this view with the same url skips the request even while the
                // first is still running.
                img.setTag(R.id.iv_one_image, info.getImgFull());
            }
            title.setText(info.getTitle());
            desp.setText(info.getDesp());
            String sour = info.getSource();
            // The source gets a trailing middle dot to separate it from the time shown in the next
            // view, e.g. "Daily" becomes "Daily·"; a null source sets null text.
            source.setText(sour != null ? sour + "·" : sour);
            date.setText(info.getShowTime());
        }
        // The lambda captures pos, so the click reports the page this view was bound for.
        item.setOnClickListener((v) -> dispatchItemClick(pos, v));
    }

    /**
     * Slot one is a large half-size image with its title and a combined source and time line;
     * slots two and three are compact rows with a sized icon. The loop index chooses which slot an
     * entry fills.
     */
    private void bindThreeItems(View convertView, HeadlineItem headlineItem, final int position) {
        FrameLayout oneLayout = ViewHolderUtils.get(convertView, R.id.fl_three_one);
        final ImageView oneImg = ViewHolderUtils.get(convertView, R.id.iv_three_image);
        TextView oneTitle = ViewHolderUtils.get(convertView, R.id.tv_three_title);
        TextView oneSource = ViewHolderUtils.get(convertView, R.id.tv_three_author);
        RelativeLayout twoLayout = ViewHolderUtils.get(convertView, R.id.rl_three_two);
        final ImageView twoImg = ViewHolderUtils.get(convertView, R.id.iv_three_two_icon);
        TextView twoDesp = ViewHolderUtils.get(convertView, R.id.tv_three_two_desc);
        TextView twoSource = ViewHolderUtils.get(convertView, R.id.tv_three_two_author);
        TextView twoDate = ViewHolderUtils.get(convertView, R.id.tv_three_two_time);
        RelativeLayout threeLayout = ViewHolderUtils.get(convertView, R.id.rl_three_three);
        final ImageView threeImg = ViewHolderUtils.get(convertView, R.id.iv_three_three_icon);
        TextView threeDesp = ViewHolderUtils.get(convertView, R.id.tv_three_three_desc);
        TextView threeSource = ViewHolderUtils.get(convertView, R.id.tv_three_three_author);
        TextView threeDate = ViewHolderUtils.get(convertView, R.id.tv_three_three_time);
        List<NewsInfo> newsInfos = headlineItem.getNewsInfoDTOs();
        if (!CollectionUtils.isEmpty(newsInfos) && newsInfos.size() > 0) {
            // The bound is the list size, so with two entries slot three keeps its inflated
            // defaults. With more than three entries, every index from 2 up goes to the last
            // branch, which reads entry 2 again.
            for (int i = 0; i < newsInfos.size(); i++) {
                if (i == 0) {
                    final NewsInfo info = newsInfos.get(0);
                    if (!info.getImgHalf().equals(oneImg.getTag(R.id.iv_three_image))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgHalf()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                oneImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        oneImg.setTag(R.id.iv_three_image, info.getImgHalf());
                    }
                    oneTitle.setText(info.getTitle());
                    // In this slot the source and time share one view. A null source or time is
                    // left out of the text.
                    oneSource.setText((info.getSource() != null ? info.getSource() + "·" : "") + (info.getShowTime() != null ? info.getShowTime() : ""));
                    // Carries the page position and entry index 0 to the listener at click time.
                    oneLayout.setOnClickListener(new ItemClickListener(position, i));
                } else if (i == 1) {
                    final NewsInfo info = newsInfos.get(1);
                    // The icon size comes from the screen height: on a 1920 pixel tall screen the
                    // height is 1920 / 4 = 480, and if dptoPx(48) gives 144 the width is 480 - 144
                    // = 336.
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    // The cast holds only while the icon's parent in the layout is a
                    // RelativeLayout. The params are changed in place before the new view is first
                    // laid out.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) twoImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    if (!info.getImgHalf().equals(twoImg.getTag(R.id.iv_three_two_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgHalf()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                twoImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        twoImg.setTag(R.id.iv_three_two_icon, info.getImgHalf());
                    }
                    // This row shows the entry's title in its description view.
                    twoDesp.setText(info.getTitle());
                    String source = info.getSource();
                    twoSource.setText(source != null ? source + "·" : source);
                    twoDate.setText(info.getShowTime());
                    twoLayout.setOnClickListener(new ItemClickListener(position, i));
                } else {
                    final NewsInfo info = newsInfos.get(2);
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) threeImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    if (!info.getImgHalf().equals(threeImg.getTag(R.id.iv_three_three_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgHalf()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                threeImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        threeImg.setTag(R.id.iv_three_three_icon, info.getImgHalf());
                    }
                    threeDesp.setText(info.getTitle());
                    String source = info.getSource();
                    threeSource.setText(source != null ? source + "·" : source);
                    threeDate.setText(info.getShowTime());
                    threeLayout.setOnClickListener(new ItemClickListener(position, 2));
                }
            }
        }
    }

    /**
     * Fills four rows of the same shape, each with a quarter-size image and an icon sized from the
     * screen height as in the compact rows above.
     */
    private void bindFourItems(View convertView, HeadlineItem headlineItem, final int position) {
        RelativeLayout oneLayout = ViewHolderUtils.get(convertView, R.id.rl_four_one);
        final ImageView oneImg = ViewHolderUtils.get(convertView, R.id.iv_four_one_icon);
        TextView oneDesp = ViewHolderUtils.get(convertView, R.id.tv_four_one_desc);
        TextView oneSource = ViewHolderUtils.get(convertView, R.id.tv_four_one_author);
        TextView oneDateTime = ViewHolderUtils.get(convertView, R.id.tv_four_one_time);
        RelativeLayout twoLayout = ViewHolderUtils.get(convertView, R.id.rl_four_two);
        final ImageView twoImg = ViewHolderUtils.get(convertView, R.id.iv_four_two_icon);
        TextView twoDesp = ViewHolderUtils.get(convertView, R.id.tv_four_two_desc);
        TextView twoSource = ViewHolderUtils.get(convertView, R.id.tv_four_two_author);
        TextView twoDateTime = ViewHolderUtils.get(convertView, R.id.tv_four_two_time);
        RelativeLayout threeLayout = ViewHolderUtils.get(convertView, R.id.rl_four_three);
        final ImageView threeImg = ViewHolderUtils.get(convertView, R.id.iv_four_three_icon);
        TextView threeDesp = ViewHolderUtils.get(convertView, R.id.tv_four_three_desc);
        TextView threeSource = ViewHolderUtils.get(convertView, R.id.tv_four_three_author);
        TextView threeDateTime = ViewHolderUtils.get(convertView, R.id.tv_four_three_time);
        RelativeLayout fourLayout = ViewHolderUtils.get(convertView, R.id.rl_four_four);
        final ImageView fourImg = ViewHolderUtils.get(convertView, R.id.iv_four_four_icon);
        TextView fourDesp = ViewHolderUtils.get(convertView, R.id.tv_four_four_desc);
        TextView fourSource = ViewHolderUtils.get(convertView, R.id.tv_four_four_author);
        TextView fourDateTime = ViewHolderUtils.get(convertView, R.id.tv_four_four_time);
        List<NewsInfo> newsInfos = headlineItem.getNewsInfoDTOs();
        if (!CollectionUtils.isEmpty(newsInfos) && newsInfos.size() > 0) {
            // Indexes above 3 match no branch and are ignored, and rows with no matching entry
            // keep their inflated defaults.
            for (int i = 0; i < newsInfos.size(); i++) {
                if (i == 0) {
                    final NewsInfo info = newsInfos.get(0);
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    // Quarter-size urls are compared against the tag stored under this icon's id,
                    // the same caching rule used in the other layouts.
                    if (!info.getImgQuarter().equals(oneImg.getTag(R.id.iv_four_one_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgQuarter()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                oneImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        oneImg.setTag(R.id.iv_four_one_icon, info.getImgQuarter());
                    }
                    oneDesp.setText(info.getTitle());
                    String source = info.getSource();
                    oneSource.setText(source != null ? source + "·" : source);
                    oneDateTime.setText(info.getShowTime());
                    oneLayout.setOnClickListener(new ItemClickListener(position, i));
                } else if (i == 1) {
                    final NewsInfo info = newsInfos.get(1);
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) twoImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    if (!info.getImgQuarter().equals(twoImg.getTag(R.id.iv_four_two_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgQuarter()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                twoImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        twoImg.setTag(R.id.iv_four_two_icon, info.getImgQuarter());
                    }
                    twoDesp.setText(info.getTitle());
                    String source = info.getSource();
                    twoSource.setText(source != null ? source + "·" : source);
                    twoDateTime.setText(info.getShowTime());
                    twoLayout.setOnClickListener(new ItemClickListener(position, i));
                } else if (i == 2) {
                    final NewsInfo info = newsInfos.get(2);
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) threeImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    if (!info.getImgQuarter().equals(threeImg.getTag(R.id.iv_four_three_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgQuarter()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                threeImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        threeImg.setTag(R.id.iv_four_three_icon, info.getImgQuarter());
                    }
                    threeDesp.setText(info.getTitle());
                    String source = info.getSource();
                    threeSource.setText(source != null ? source + "·" : source);
                    threeDateTime.setText(info.getShowTime());
                    threeLayout.setOnClickListener(new ItemClickListener(position, i));
                } else if (i == 3) {
                    final NewsInfo info = newsInfos.get(3);
                    int imgW = ScreenUtils.getScreenHeight(SeltaVikVipApplication.getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourImg.getLayoutParams();
                    params.height = imgW / 4;
                    params.width = params.height - ScreenUtils.dptoPx(48, SeltaVikVipApplication.getContext());
                    if (!info.getImgQuarter().equals(fourImg.getTag(R.id.iv_four_four_icon))) {
                        GlideApp.with(SeltaVikVipApplication.getContext()).load(info.getImgQuarter()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                fourImg.setImageDrawable(resource);
                                flipController.refreshPage(position);
                            }
                        });
                        fourImg.setTag(R.id.iv_four_four_icon, info.getImgQuarter());
                    }
                    fourDesp.setText(info.getTitle());
                    String source = info.getSource();
                    fourSource.setText(source != null ? source + "·" : source);
                    fourDateTime.setText(info.getShowTime());
                    fourLayout.setOnClickListener(new ItemClickListener(position, i));
                }
            }
        }

    }

    /**
     * Appends to the existing pages and redraws; earlier pages keep their positions. A null
     * argument makes addAll throw NullPointerException.
     */
    public void addHeadlinesData(List<HeadlineItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list instance rather than replacing it, so a reference taken
     * from getAdapterList stays current. Passing that same list in empties it first, which leaves
     * the adapter with no pages.
     */
    public void setHeadlinesData(List<HeadlineItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, or null before any data has been set.
     */
    public List<HeadlineItem> getAdapterList() {
        return this.items;
    }

    @Override
    public int getCount() {
        // A list that was never created counts as zero pages, which keeps getView and getItem from
        // being called on it.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; List.get throws IndexOutOfBoundsException for a position outside the
        // list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when pages are added in front or replaced by
        // setHeadlinesData.
        return position;
    }

    /**
     * Replaces any earlier listener; dispatchItemClick skips the call when the listener is null.
     */
    public void setItemClickListener(OnHeadlineItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * pos is the page position; child is the entry index inside that page, 0 to 3 depending on the
     * layout.
     */
    public interface OnHeadlineItemClickListener {
        void onItemClick(int pos, int child);
    }

    /**
     * An inner class, so onClick reads the adapter's itemClickListener field at click time; a
     * listener set after a page was bound is still the one called.
     */
    public class ItemClickListener implements View.OnClickListener {
        private int page;
        private int index;

        public ItemClickListener(int page, int index) {
            this.page = page;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(page, index);
        }
    }

    /**
     * Returns null when the list is null or empty; otherwise List.get throws for a position
     * outside the list.
     */
    public HeadlineItem getHeadlineItemRes(int pos) {
        if (!CollectionUtils.isEmpty(items)) {
            return items.get(pos);
        } else {
            return null;
        }
    }
}
