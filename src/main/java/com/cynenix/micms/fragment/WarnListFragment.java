/*
 * Dialog that lists stored abnormal ECG pieces for one user flag and address, adding them to the
 * list page by page. loadPieces reads every piece from EcgPieceCache on an io thread, stores the
 * list in allPieces, and then posts message 1. The handler updates the total count text, clears
 * shownPieces and calls showNextPage to show the first 50 items. After that, the scroll listener
 * adds the next page each time the list hits the bottom, and a swipe refresh runs the whole load
 * again. Touches, item clicks and page loads are blocked while a refresh is running, and the
 * dialog cannot be cancelled from the start of loadPieces until showNextPage ends a refresh.
 */
package com.cynenix.micms.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynenix.micms.R;
import com.cynenix.micms.manager.PieceManager;
import com.cynenix.micms.adapter.DividerItemDecoration;
import com.cynenix.micms.adapter.MyLinearLayoutManager;
import com.cynenix.micms.adapter.WarnListAdapter;
import com.cynenix.micms.ecgstore.AbNormalEcgPiece;
import com.cynenix.micms.ecgstore.EcgPieceCache;
import com.cynenix.micms.util.DialogHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警信息列表对话框类
 */
@SuppressLint({"ValidFragment"})
public class WarnListFragment extends DialogFragment {
	/**
	 * 向上滚动方向
	 */
	private static int scrollUpDirection = -1;
	/**
	 * 向下滚动方向
	 */
	private static int scrollDownDirection = 1;
	/**
	 * 每页显示的告警Item条数
	 */
	private static int pageSize = 50;

	// Set in onAttach, so it is available when onCreate builds the helpers from it.
	private Context context;
	private String userFlag;
	private String address;
	private EcgPieceCache pieceRepository;
	private PieceManager pieceController;
	/**
	 * Dialog样式设置类
	 */
	private DialogHelper dialogSizer;
	/**
	 * 已显示的告警的Item条数
	 */
	private int displayedCount;
	/**
	 * 是否禁止加载清单
	 */
	private boolean suppressLoad;
	/**
	 * 存储查询到的所有告警波形片段
	 */
	private List<AbNormalEcgPiece> allPieces = new ArrayList<>();
	/**
	 * 存储实际显示的告警波形片段
	 */
	private List<AbNormalEcgPiece> shownPieces = new ArrayList<>();
	private ProgressBar loadProgress;
	private TextView countText;
	private Toolbar toolbar;
	private WarnListAdapter adapter;
	private SwipeMenuRecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	// A swipe reload always starts again from the first page, because loadPieces resets
	// displayedCount.
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadPieces();
		}
	};
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (!suppressLoad
					&& !recyclerView.canScrollVertically(scrollDownDirection)
					&& displayedCount != allPieces.size()
					&& !refreshLayout.isRefreshing()) {
				showNextPage(allPieces.size());
			}
			suppressLoad = false;
		}
	};
	WarnListAdapter.OnItemClickListener itemClickListener = new WarnListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// Taps are ignored while a refresh runs, because shownPieces is about to be cleared
			// and rebuilt.
			if (!refreshLayout.isRefreshing()) {
				pieceController.showPiece(position, recyclerView, loadProgress);
			}
		}
	};
	/**
	 * {@link #loadPieces}处理之后，发送handler消息显示告警Item清单和告警总数
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message is ignored while the fragment is not visible, and in that case the
			// progress bar stays as it was.
			if (msg.what == 1 && isVisible()) {
				int total = allPieces.size();
				StringBuffer sb = new StringBuffer();
				sb.append(getActivity().getResources().getString(
						R.string.list_item_query1));
				sb.append(total);
				sb.append(getActivity().getResources().getString(
						R.string.list_item_query2));
				countText.setText(sb.toString());
				// loadPieces reset displayedCount to 0, so clearing here (and telling the adapter)
				// lets showNextPage rebuild the first page from the new allPieces.
				shownPieces.clear();
				adapter.notifyDataSetChanged();
				// displayedCount is 0 after loadPieces, so this call shows the first page, for
				// example items 0 to 49 of 120.
				showNextPage(total);
				if (loadProgress.getVisibility() == View.VISIBLE) {
					loadProgress.setVisibility(View.GONE);
				}
			}
		}
	};

	// The keys "userflag" and "address" must match those read back in onCreate.
	public static WarnListFragment newInstance(String userFlag, String address) {
		WarnListFragment fragment = new WarnListFragment();
		Bundle args = new Bundle();
		args.putString("userflag", userFlag);
		args.putString("address", address);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogSizer = new DialogHelper(context);
		pieceRepository = EcgPieceCache.getInstance(context);
		Bundle bundle = getArguments();
		if (bundle != null) {
			userFlag = bundle.getString("userflag");
			address = bundle.getString("address");
		}
		// If the fragment has no arguments, userFlag and address stay null and are passed as null
		// to the PieceManager and the repository.
		pieceController = new PieceManager(context, userFlag, address);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = inflater.inflate(
				R.layout.fragment_warn_list,
				container, false);
		refreshLayout = (SwipeRefreshLayout) content
				.findViewById(R.id.warn_list_recyclerlayout);
		recyclerView = (SwipeMenuRecyclerView) content
				.findViewById(R.id.warn_list_recyclerview);
		countText = (TextView) content
				.findViewById(R.id.warn_list_count);
		loadProgress = (ProgressBar) content
				.findViewById(R.id.load_warns_progress);
		toolbar = (Toolbar) content
				.findViewById(R.id.warn_list_toolbar);

		toolbar.setTitle(R.string.ecg_measure_warn_list);
		initRecyclerView();
		loadProgress.setVisibility(View.VISIBLE);
		// Blocks the scroll listener once, so the first page comes only from the handler after
		// loading.
		suppressLoad = true;
		loadPieces();
		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		dialogSizer.setDialogSize(getDialog());
		getDialog().setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示下一页告警信息
	 * @param count 告警总数
	 */
	private void showNextPage(int count) {
		// With 120 pieces, displayedCount goes 0 to 50, then to 100, then to 150, which is clamped
		// to 120. Each call adds only the indices from the current shownPieces size up to
		// displayedCount, one insert notification each.
		displayedCount += pageSize;
		if (count < displayedCount) {
			displayedCount = count;
		}
		int currentSize = shownPieces.size();
		for (int i = currentSize; i < displayedCount; i++) {
			shownPieces.add(allPieces.get(i));
			adapter.notifyItemInserted(i);
		}
		// Ending a swipe refresh here also makes the dialog cancelable again, undoing what
		// loadPieces set.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
			getDialog().setCancelable(true);
		}
	}

	/**
	 * 初始化RecyclerView
	 */
	private void initRecyclerView() {
		refreshLayout.setOnRefreshListener(refreshListener);
		recyclerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes touches, so the list cannot scroll or be clicked during
				// a refresh.
				return refreshLayout.isRefreshing() ? true : false;
			}
		});
		recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				1,
				R.drawable.record_divider_bg));
		recyclerView.addOnScrollListener(scrollListener);
		adapter = new WarnListAdapter(itemClickListener, getActivity());
		// The adapter keeps this same list object, so changes to shownPieces show up once the
		// notify calls run.
		adapter.setItems(shownPieces);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 获取存储的所有告警波形片段对象清单
	 */
	private void loadPieces() {
		// The dialog cannot be cancelled while loading, and displayedCount is reset so the next
		// showNextPage starts from the first page.
		getDialog().setCancelable(false);
		displayedCount = 0;
		// The empty string only triggers the chain. The repository read runs on an io thread, and
		// a null result is filtered out, so onNext is skipped but onComplete still fires and the
		// old allPieces is shown again.
		Observable.just("")
				.subscribeOn(Schedulers.io())
				.map(new Function<String, List<AbNormalEcgPiece>>() {
					@Override
					public List<AbNormalEcgPiece> apply(String s) {
						return pieceRepository.loadAllPieces(userFlag, address);
					}
				})
				.filter(new Predicate<List<AbNormalEcgPiece>>() {
					@Override
					public boolean test(List<AbNormalEcgPiece> list) {
						return list == null ? false : true;
					}
				}).observeOn(Schedulers.computation())
				.subscribe(new Observer<List<AbNormalEcgPiece>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(List<AbNormalEcgPiece> pieces) {
						// The old list is emptied, and then the repository's list replaces it.
						// This runs on a computation thread, not the UI thread.
						allPieces.clear();
						allPieces = pieces;
					}

					@Override
					public void onError(Throwable e) {
						// An error only prints the stack trace. onComplete never follows onError,
						// so no message 1 is sent.
						if (e != null) {
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete() {
						// The handler is bound to the looper of the thread that created the
						// fragment, so the UI updates in handleMessage run there and not on this
						// worker thread.
						handler.sendEmptyMessage(1);
					}
				});
	}
}
