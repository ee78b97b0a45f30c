/*
 * Supplies a sticky-header list of home-screen sections, each with its own layout keyed by its
 * item type. It turns a section list into rows through getView, which inflates a layout only when
 * no recycled view is given and then dispatches to one bind method per type. Most sections fill a
 * nested horizontal RecyclerView, a LinearLayout, a card or a banner from the section's item
 * lists, and each header is built from the shared headerInfo. Clicks from the nested views are
 * routed back through the four optional listener interfaces. setTodayListData replaces the
 * sections and header and then refreshes the list.
 */
package com.seltavik.jkehrvip.modules.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.levey.bannerlib.RxBanner;
import cn.levey.bannerlib.impl.RxBannerLoaderInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.hhl.recyclerviewindicator.CirclePageIndicator;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.home.bean.HomeHeader;
import com.seltavik.jkehrvip.modules.home.bean.HomeItem;
import com.seltavik.jkehrvip.modules.home.bean.HomeSection;
import com.seltavik.jkehrvip.modules.home.bean.PromoteSaleItem;
import com.seltavik.jkehrvip.modules.service.bean.ServiceCategory;
import com.seltavik.jkehrvip.modules.service.adapter.SpecialCategoryAdapter;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;
import com.othershe.library.NiceImageView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HomeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
  /**
   * The seven type constants double as ListView view types and as sticky header ids, so they must
   * stay in the range 0 to getViewTypeCount() - 1.
   */
  public static final int TYPE_TODAY_RECOMMEND = 0;
  public static final int TYPE_MY_SERVICE = 1;
  public static final int TYPE_HEALTH_INFORMATION = 2;
  public static final int TYPE_HEALTH_SHOW = 3;
  public static final int TYPE_HEALTH_TEST = 4;
  public static final int TYPE_SPECIAL_CATEGORY = 5;
  public static final int TYPE_PROMOTE_SALE = 6;
  private LayoutInflater inflater;
  /**
   * Holds the title texts read by bindHeader. It is replaced on every setTodayListData call and is
   * null when no header was passed.
   */
  private HomeHeader headerInfo;
  /**
   * Owned list that is created lazily and refilled by setTodayListData. It stays null until the
   * first call, which is why the count and lookup methods test it for emptiness.
   */
  private List<HomeSection> sections;
  private ItemClickListener itemClickListener;
  private MoreClickListener moreClickListener;
  private CategoryClickListener categoryClickListener;
  private PromoteSaleItemClickListener promoteSaleClickListener;

  public HomeAdapter() {
    // Uses the application context, so every inflation and image load in this adapter is tied to
    // that context rather than to an Activity.
    inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
  }

  @Override
  public int getCount() {
    return CollectionUtils.isEmpty(sections) ? 0 : sections.size();
  }

  @Override
  public Object getItem(int position) {
    return CollectionUtils.isEmpty(sections) ? null : sections.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the section's own item type, so a section whose type is outside 0..6 would break the
    // ListView's view-type contract.
    return CollectionUtils.isEmpty(sections) ? 0 : sections.get(position).getItemType();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A layout is inflated only when the ListView has no recycled view. ListView hands back views
    // of the same view type, so a reused view already has the right layout and is only re-bound
    // below.
    if (convertView == null) {
      int type = getItemViewType(position);
      switch (type) {
        case TYPE_TODAY_RECOMMEND:
          convertView = inflater.inflate(R.layout.adapter_today_recommend, parent, false);
          break;
        case TYPE_HEALTH_INFORMATION:
          convertView = inflater.inflate(R.layout.adapter_health_information, parent, false);
          break;
        case TYPE_HEALTH_SHOW:
          convertView = inflater.inflate(R.layout.adapter_health_show, parent, false);
          break;
        case TYPE_HEALTH_TEST:
          convertView = inflater.inflate(R.layout.adapter_health_test, parent, false);
          break;
        case TYPE_MY_SERVICE:
          convertView = inflater.inflate(R.layout.adapter_my_service, parent, false);
          break;
        case TYPE_SPECIAL_CATEGORY:
          convertView = inflater.inflate(R.layout.adapter_special_service_category, parent, false);
          // The special-category layout gets an extra background color here, set once at
          // inflation, so recycled views keep it without being re-styled.
          convertView.setBackgroundResource(R.color.color_f5f5f5);
          break;
        case TYPE_PROMOTE_SALE:
          convertView = inflater.inflate(R.layout.adapter_promote_sale, parent, false);
          break;
        // For an unknown type no layout is inflated, and convertView is returned as it arrived
        // (possibly null).
        default:
          break;
      }
    }

    HomeSection section = (HomeSection) getItem(position);
    int itemViewType = getItemViewType(position);
    switch (itemViewType) {
      case TYPE_TODAY_RECOMMEND:
        bindTodayRecommend(convertView, section);
        break;
      case TYPE_HEALTH_INFORMATION:
        bindHealthInformation(convertView, section);
        break;
      case TYPE_HEALTH_SHOW:
        bindHealthShow(convertView, section);
        break;
      case TYPE_HEALTH_TEST:
        bindHealthTest(convertView, section, position);
        break;
      case TYPE_MY_SERVICE:
        bindMyService(convertView, section);
        break;
      case TYPE_SPECIAL_CATEGORY:
        bindSpecialCategory(convertView, section);
        break;
      case TYPE_PROMOTE_SALE:
        bindPromoteSale(convertView, section);
        break;
      default:
        break;
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    // Must be one more than the largest type constant (6) for ListView's view recycling to work.
    return 7;
  }

  @Override
  public long getHeaderId(int position) {
    // Using the section type as header id groups consecutive sections of the same type under one
    // sticky header.
    return CollectionUtils.isEmpty(sections) ? 0 : sections.get(position).getItemType();
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    int itemViewType = getItemViewType(position);
    View view;
    // Special-category and promote-sale sections get an empty placeholder View, so they show no
    // visible header. Every other type inflates a fresh header each time, ignoring convertView.
    if (itemViewType != TYPE_SPECIAL_CATEGORY && itemViewType != TYPE_PROMOTE_SALE) {
      view = inflater.inflate(R.layout.adapter_today_header, parent, false);
      bindHeader(position, view);
    } else {
      view = new View(SeltaVikVipApplication.getContext());
    }
    return view;
  }

  private void bindHeader(final int position, View convertView) {
    final int itemViewType = getItemViewType(position);
    TextView title = ViewHolderUtils.get(convertView, R.id.tv_header_title);
    TextView more = ViewHolderUtils.get(convertView, R.id.tv_header_more);
    // The click passes the section type, not a list position, to the more-click listener.
    more.setOnClickListener(v -> onMoreClick2(itemViewType, v));
    String text = "";
    switch (itemViewType) {
      case TYPE_HEALTH_INFORMATION:
        text = headerInfo.getTips();
        break;
      case TYPE_HEALTH_SHOW:
        text = headerInfo.getShow();
        break;
      case TYPE_HEALTH_TEST:
        text = headerInfo.getJudge();
        break;
      case TYPE_MY_SERVICE:
        text = "我的服务";
        break;
      // Today-recommend sets its title directly and hides "more" with INVISIBLE, which keeps its
      // space in the layout. It then returns early so the VISIBLE call below does not undo this.
      case TYPE_TODAY_RECOMMEND:
        title.setText(headerInfo.getSuggest());
        more.setVisibility(View.INVISIBLE);
        return;
      // Unlisted types leave the header views untouched.
      default:
        return;
    }
    title.setText(text);
    more.setVisibility(View.VISIBLE);
  }

  private void bindTodayRecommend(final View convertView, HomeSection section) {
    RecyclerView recyclerView = ViewHolderUtils.get(convertView, R.id.rv_today_recommend);
    LinearLayoutManager layoutManager = new LinearLayoutManager(SeltaVikVipApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // The spacing decoration is added only if the RecyclerView has none yet, so re-binding a
    // recycled row does not stack spacing. A new adapter and click listener are created on every
    // bind.
    addSpacingDecoration(recyclerView, 16, 0, 16, 0, 16, 20);
    TodayRecommendAdapter recommendAdapter = new TodayRecommendAdapter(section.getTodayItemList());
    recyclerView.setAdapter(recommendAdapter);
    recommendAdapter.setOnItemClickListener((adapter, view, position) -> onTodayRecommendItemClick(adapter, view, position));
  }

  private void onTodayRecommendItemClick(BaseQuickAdapter adapter, View view, int position) {
    if (itemClickListener != null) {
      HomeItem item = (HomeItem) adapter.getItem(position);
      itemClickListener.onItemClick(item);
    }
  }

  private void bindMyService(final View convertView, HomeSection section) {
    RecyclerView myService = ViewHolderUtils.get(convertView, R.id.rv_my_service);
    LinearLayoutManager layoutManager = new LinearLayoutManager(SeltaVikVipApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
    myService.setLayoutManager(layoutManager);
    addSpacingDecoration(myService, 16, 0, 16, 0, 16, 20);
    MyServiceAdapter recommendAdapter = new MyServiceAdapter(section.getTodayItemList());
    myService.setAdapter(recommendAdapter);
    recommendAdapter.setOnItemClickListener((adapter, view, position) -> onMyServiceItemClick(adapter, view, position));
  }

  private void onMyServiceItemClick(BaseQuickAdapter adapter, View view, int position) {
    if (itemClickListener != null) {
      HomeItem item = (HomeItem) adapter.getItem(position);
      itemClickListener.onItemClick(item);
    }
  }

  private void bindHealthInformation(View convertView, HomeSection section) {
    Context context = SeltaVikVipApplication.getContext();
    LinearLayout informationContainer = ViewHolderUtils.get(convertView, R.id.ll_information);
    // The row may be recycled, so old item views are cleared before one item view per HomeItem is
    // inflated and appended.
    informationContainer.removeAllViews();
    List<HomeItem> todayItemList = section.getTodayItemList();
    for (int i = 0; i < todayItemList.size(); i++) {
      HomeItem item = todayItemList.get(i);
      View itemLayout = inflater.inflate(R.layout.adapter_health_information_item, informationContainer, false);
      TextView title = itemLayout.findViewById(R.id.tv_information_title);
      title.setText(item.getTitle());

      TextView source = itemLayout.findViewById(R.id.tv_information_source);
      // Adds the underline flag to the source text while keeping the paint's existing flags.
      source.getPaint().setFlags(source.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
      source.setText(item.getSource());

      TextView time = itemLayout.findViewById(R.id.tv_information_time);
      time.setText(item.getTime());

      NiceImageView image = itemLayout.findViewById(R.id.iv_information);
      GlideApp.with(context)
        .load(item.getImgUrl())
        .into(image);
      // The divider line of the last item is hidden so the list does not end with a separator.
      if (i == todayItemList.size() - 1) {
        View viewLine = itemLayout.findViewById(R.id.view_line);
        viewLine.setVisibility(View.INVISIBLE);
      }
      // The item is stored as the view's tag so onHealthInformationClick can recover it without
      // keeping an index.
      itemLayout.setTag(item);
      itemLayout.setOnClickListener(v -> onHealthInformationClick(v));
      informationContainer.addView(itemLayout);
    }
  }

  private void onHealthInformationClick(View view) {
    if (itemClickListener != null) {
      Object tag = view.getTag();
      // The cast relies on the tag set in bindHealthInformation.
      HomeItem item = (HomeItem) tag;
      itemClickListener.onItemClick(item);
    }
  }

  private void bindHealthShow(View convertView, HomeSection section) {
    RecyclerView healthShow = ViewHolderUtils.get(convertView, R.id.rv_health_show);
    LinearLayoutManager layoutManager = new LinearLayoutManager(SeltaVikVipApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
    healthShow.setLayoutManager(layoutManager);
    addSpacingDecoration(healthShow, 16, 0, 16, 0, 16, 20);
    HealthShowAdapter showAdapter = new HealthShowAdapter(section.getTodayItemList());
    healthShow.setAdapter(showAdapter);
    showAdapter.setOnItemClickListener((adapter, view, position) -> onHealthShowItemClick(adapter, view, position));
  }

  private void onHealthShowItemClick(BaseQuickAdapter adapter, View view, int position) {
    if (itemClickListener != null) {
      HomeItem item = (HomeItem) adapter.getItem(position);
      itemClickListener.onItemClick(item);
    }
  }

  private void bindHealthTest(final View convertView, HomeSection section, final int position) {
    Context context = SeltaVikVipApplication.getContext();
    CardView healthTest = ViewHolderUtils.get(convertView, R.id.cv_health_test);

    // The card width is the screen width minus dptoPx(32), and the height keeps a 3.7:1 ratio. For
    // example, with a screen width of 1080 and dptoPx(32) returning 96, the width is 984 and the
    // height is (int)(984 / 3.7) = 265.
    int screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dptoPx(32, context);
    ViewGroup.LayoutParams layoutParams = healthTest.getLayoutParams();
    layoutParams.width = screenWidth;
    layoutParams.height = (int) (screenWidth / 3.7);

    HomeItem todayItem = section.getTodayItem();
    TextView title = ViewHolderUtils.get(convertView, R.id.tv_health_test_title);
    title.setText(todayItem.getTitle());

    NiceImageView image = ViewHolderUtils.get(convertView, R.id.iv_health_test);
    GlideApp.with(context)
      .load(todayItem.getImgUrl())
      .into(image);
    // The list position is stored as the tag. onTodayItemClick reads it back, looks up the section
    // again with getItem and takes that section's today item.
    healthTest.setTag(position);
    healthTest.setOnClickListener(v -> onTodayItemClick(v));
  }

  private void bindSpecialCategory(View convertView, HomeSection section) {
    Context context = SeltaVikVipApplication.getContext();
    int screenWidth = ScreenUtils.getScreenWidth(context);
    // Each category cell is a quarter of the screen width, which matches the four columns per
    // page.
    int itemWidth = screenWidth / 4;
    RecyclerView rvCategory = ViewHolderUtils.get(convertView, R.id.rv_special_category);
    SpecialCategoryAdapter categoryAdapter = (SpecialCategoryAdapter) rvCategory.getAdapter();
    // One-time setup (fixed size, horizontal 3-row grid, spacing and the com.hhl.a.b_2 helper with
    // 3 rows and 4 columns) runs only when no adapter is attached yet. Recycled rows reuse that
    // setup and only swap their data.
    if (categoryAdapter == null) {
      rvCategory.setHasFixedSize(true);
      GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.HORIZONTAL, false);
      rvCategory.setLayoutManager(gridLayoutManager);
      addSpacingDecoration(rvCategory, 0, 22, 0, 12, 0, 12);
      com.hhl.a.b_2 snapHelper = new com.hhl.a.b_2();
      snapHelper.setRow(3).setColumn(4);
      snapHelper.attachToRecyclerView(rvCategory);
    }
    List<ServiceCategory> serviceCategoryList = section.getCategoryList();
    // The adapter receives the list returned by this transform, not the section's raw category
    // list. The page count below is also based on the returned list.
    List<ServiceCategory> fixedCategoryList = com.hhl.a.c_2.transformAndFillEmptyData(new com.hhl.a.a.c_2(4), serviceCategoryList);
    if (categoryAdapter == null) {
      categoryAdapter = new SpecialCategoryAdapter(fixedCategoryList, itemWidth);
      rvCategory.setAdapter(categoryAdapter);
    } else {
      categoryAdapter.setSpecialServiceCategory(fixedCategoryList);
    }
    CirclePageIndicator categoryIndicator = ViewHolderUtils.get(convertView, R.id.pi_category);
    categoryIndicator.setRecyclerView(rvCategory);
    categoryIndicator.setPageColumn(4);
    // 3 rows x 4 columns per page
    int dataSize = fixedCategoryList.size();
    // Ceiling division by 12 cells per page. For example, 12 items give 1 page and hide the
    // indicator, 13 give 2 pages and show it, and 0 give 0 pages and hide it.
    int pageNum = dataSize % 12 == 0 ? dataSize / 12 : dataSize / 12 + 1;
    categoryIndicator.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);

    // The listener is set on every bind, replacing the previous one on a reused adapter.
    categoryAdapter.setOnItemClickListener(serviceCategory -> onServiceCategoryClick(serviceCategory));
  }

  private void onServiceCategoryClick(ServiceCategory serviceCategory) {
    if (categoryClickListener != null) {
      categoryClickListener.onCategoryClick(serviceCategory);
    }
  }

  private void bindPromoteSale(View convertView, HomeSection section) {
    List<PromoteSaleItem> promoteSaleList = section.getPromoteSaleList();
    // The banner spans the screen width minus dptoPx(24), and its height is 0.56 of that width.
    // For example, a width of 1008 gives a height of (int)(1008 * 0.56) = 564.
    int screenWidth = ScreenUtils.getScreenWidth(SeltaVikVipApplication.getContext()) - ScreenUtils.dptoPx(24, SeltaVikVipApplication.getContext());
    RxBanner promoteSaleBanner = ViewHolderUtils.get(convertView, R.id.banner_promote_sale);
    ViewGroup.LayoutParams layoutParams = promoteSaleBanner.getLayoutParams();
    layoutParams.height = (int) (screenWidth * 0.56);
    layoutParams.width = screenWidth;
    // Pauses the banner before its loader, click handler and data are replaced, then restarts it
    // after setDatas at the end of this method.
    promoteSaleBanner.pause();
    promoteSaleBanner.setLoader(new RxBannerLoaderInterface<ImageView>() {
      @Override
      public ImageView create(Context context) {
        // Each banner page is a NiceImageView with corner radius 8 and center-crop scaling.
        NiceImageView image = new NiceImageView(context);
        image.setCornerRadius(8);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
      }

      @Override
      public void show(Context context, Object homeBanner, ImageView view) {
        // Only PromoteSaleItem data is loaded. Any other object leaves the page image unset.
        if (homeBanner instanceof PromoteSaleItem) {
          PromoteSaleItem item = (PromoteSaleItem) homeBanner;
          String icon = item.getIcon();
          GlideApp.with(context)
            .load(icon)
            .into(view);
        }
      }
    });
    promoteSaleBanner.setOnBannerClickListener(new cn.levey.bannerlib.impl.b_2() {
      @Override
      public void onItemClick(int position, Object data) {
        // A click is forwarded only when a listener is registered and the page data is a
        // PromoteSaleItem. Long clicks are ignored.
        if (promoteSaleClickListener != null && data instanceof PromoteSaleItem) {
          PromoteSaleItem promoteSaleItem = (PromoteSaleItem) data;
          promoteSaleClickListener.onPromoteSaleItemClick(promoteSaleItem);
        }
      }

      @Override
      public void onItemLongClick(int position, Object data) {

      }
    });
    promoteSaleBanner.setDatas(promoteSaleList);
    promoteSaleBanner.start();
  }

  private void addSpacingDecoration(RecyclerView recyclerView,
                                    int horizontal, int vertical, int left, int top, int right, int bottom) {
    // Guarding on zero decorations makes this idempotent per RecyclerView. The spacing values
    // passed on the first call stay in effect for later binds. All six arguments are converted
    // with dptoPx before use.
    if (recyclerView.getItemDecorationCount() == 0) {
      Spacing spacingInfo = new Spacing();
      spacingInfo.setHorizontal(ScreenUtils.dptoPx(horizontal, SeltaVikVipApplication.getContext()));
      spacingInfo.setVertical(ScreenUtils.dptoPx(vertical, SeltaVikVipApplication.getContext()));
      SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacingInfo);
      Rect spacingRect = new Rect();
      spacingRect.left = ScreenUtils.dptoPx(left, SeltaVikVipApplication.getContext());
      spacingRect.top = ScreenUtils.dptoPx(top, SeltaVikVipApplication.getContext());
      spacingRect.right = ScreenUtils.dptoPx(right, SeltaVikVipApplication.getContext());
      spacingRect.bottom = ScreenUtils.dptoPx(bottom, SeltaVikVipApplication.getContext());
      // The edge rect is set on the same Spacing object that was passed to the decoration, after
      // the decoration was created.
      spacingInfo.setEdges(spacingRect);
      recyclerView.addItemDecoration(itemDecoration);
    }
  }

  public void setTodayListData(List<HomeSection> data, HomeHeader header) {
    if (sections == null) {
      sections = new ArrayList<>();
    }
    // Clears and refills the adapter's own list, so a null data argument leaves zero sections.
    sections.clear();
    if (data != null) {
      sections.addAll(data);
    }
    // A null header clears headerInfo rather than keeping the previous one.
    headerInfo = null;
    if (header != null) {
      headerInfo = header;
    }
    // Forces the ListView to rebuild its rows and headers from the new sections and headerInfo.
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  private void onTodayItemClick(View view) {
    if (itemClickListener != null) {
      // Unboxes the position stored by bindHealthTest and resolves it against the current
      // sections.
      int position = (int) view.getTag();
      HomeSection homeSection = (HomeSection) getItem(position);
      HomeItem item = homeSection.getTodayItem();
      itemClickListener.onItemClick(item);
    }
  }

  public void setOnMoreClickListener(MoreClickListener moreClickListener) {
    this.moreClickListener = moreClickListener;
  }

  /**
   * Despite the parameter name, the value forwarded is the section type given by bindHeader. The
   * view argument is not used.
   */
  private void onMoreClick2(int position, View view) {
    if (moreClickListener != null) {
      moreClickListener.onMoreClick(position);
    }
  }

  public void setOnCategoryClickListener(CategoryClickListener categoryClickListener) {
    this.categoryClickListener = categoryClickListener;
  }

  public void setOnBannerItemClickListener(PromoteSaleItemClickListener promoteSaleClickListener) {
    this.promoteSaleClickListener = promoteSaleClickListener;
  }

  public interface ItemClickListener {
    void onItemClick(HomeItem item);
  }

  /**
   * onMoreClick receives one of the TYPE constants, not a list index.
   */
  public interface MoreClickListener {
    void onMoreClick(int position);
  }

  public interface CategoryClickListener {
    void onCategoryClick(ServiceCategory category);
  }

  public interface PromoteSaleItemClickListener {
    void onPromoteSaleItemClick(PromoteSaleItem item);
  }

}
