/*
 * A ListView that adds a hidden header row, reveals it as the user drags down from the top, and
 * fires a refresh callback when the drag passes a threshold and is released. It also fires a
 * load-more callback when the last row scrolls into view. Touch events move nCurrentState through
 * a small state machine, and changeHeaderViewByState redraws the header for each state. The header
 * is shown or hidden only by changing its top padding. Callers must call onRefreshComplete after a
 * refresh, and onLoadMoreComplete or stopLoadingMore after a page load, while nCurrentPages and
 * nLastPages decide whether more pages are requested.
 */
package com.quararex.recommend.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararex.recommend.util.MiscUtil;

import java.util.Date;

/**
 * 可下拉刷新、滚动加载的ListView
 * 
 */
public class DragRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	// 下拉刷新控件的各种状态
	private final static int STATE_RELEASE_TO_REFRESH = 0; // 下拉控件拉倒一定距离后松开即可刷新的状态
	private final static int STATE_PULL_TO_REFRESH = 1; // 下拉控件现实箭头向下拉即可刷新的状态
	private final static int STATE_REFRESHING = 2; // 下拉控件正在刷新数据的状态
	private final static int STATE_REFRESH_DONE = 3; // 下拉控件刷新数据完成后的状态
	/**
	 * onTouchEvent treats this state like STATE_REFRESHING: while it holds, moves and releases
	 * leave the header untouched.
	 */
	private final static int STATE_LOADING =4;
	
	/**
	 * Finger travel is divided by this with integer division. With a 60px header, a 90px drag
	 * shows 30px of header, and a drag of 180px or more arms the release.
	 */
	private final static int RATIO = 3; // 手指移动距离与下拉距离的比率
	
	private LinearLayout headView; // 下拉控件的最上面的父View
	private ImageView headerArrowImageView; // 下拉箭头
	private ProgressBar headerProgressBar; // 下拉控件进度读
	private TextView headerTipsTextview; // 下拉控件的文字
	private TextView headerLastUpdatedTextView; // 下拉控件上次刷新数据的时间
	protected OnRefreshListener refreshListener;
	protected OnLoadMoreListener loadMoreListener;
	
	protected int nFirstItemIndex; // ListView上面的第一个可见的Item位置
	private int nCurrentState; // 随着滑动时下拉控件的状态

	protected boolean bIsRecored; // 是否已记录本次Touch事件的起始Y值
	protected boolean bIsBack; // 从松开刷新状态退回下拉状态时需播放反向动画的标记
	protected boolean bIsRefreshable; // List View能否下拉刷新的标记
	protected boolean bIsScrollLoading; // List View能否滚动加载下一页
	/**
	 * Page counter starts at 1 and only onLoadMoreComplete advances it; nLastPages of -1 means the
	 * total page count is not known yet.
	 */
	protected int nCurrentPages = 1;
	protected int nLastPages = -1;
	/**
	 * Guard set by onLoadMore so repeated onScroll calls at the bottom request only one page until
	 * the caller clears it.
	 */
	protected boolean isLoadingMore = false;
	
	protected int nStartY; // 滑到了第一个的时候Touch事件第一次按下时手指的Y值

	protected int nHeadContentHeight;// 下拉控件的高度，也是箭头翻转所需的下拉距离
	protected int nHeadContentWidth; // 下拉控件的宽度

	
	private RotateAnimation headerAnimation; // 箭头旋转至向上的动画
	private RotateAnimation headerReverseAnimation; // 箭头旋转回向下的动画

	public DragRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public DragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public int getCurrentPage() {
		return nCurrentPages;
	}
	
	public void setLastPage(int lastPage) {
		nLastPages = lastPage;
	}
	
	/**
	 * With nLastPages 3, isLastPage(3) is true and isLastPage(2) is false; while the total is
	 * unknown (-1) every page answers false.
	 */
	public boolean isLastPage(int nPage) {
		if (nLastPages==-1) {
			return false;
		}
		else {
			return nPage==nLastPages;
		}
	}
	/**
	 * Clears the load guard without advancing the page, so the same page is requested again on the
	 * next scroll to the bottom.
	 */
	public void stopLoadingMore() {
		isLoadingMore = false;
	}
	/**
	 * Drag handling in onTouchEvent stays off until a refresh listener is set here.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		bIsRefreshable = true;
	}	
	
	/**
	 * Returning to STATE_REFRESH_DONE hides the header again and lets drags start a new refresh;
	 * until this is called the view stays in STATE_REFRESHING and ignores drags.
	 */
	public void onRefreshComplete() {
		nCurrentState = STATE_REFRESH_DONE;
		headerLastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		bIsScrollLoading = true;
	}	
	
	public void onLoadMoreComplete() {
		nCurrentPages++;
		isLoadingMore = false;
	}
	/**
	 * Restores the page counter and unknown last page; isLoadingMore is left as it is.
	 */
	public void reset() {
		nCurrentPages = 1;
		nLastPages = -1;
	}
    private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		headView = (LinearLayout) inflater.inflate(MiscUtil.getLayoutResIDByName(context, "sdw_recommend_list_header"), null);

		headerArrowImageView = (ImageView) headView.findViewById(MiscUtil.getIdResIDByName(context, "head_arrowImageView"));
		headerArrowImageView.setMinimumWidth(70);
		headerArrowImageView.setMinimumHeight(50);
		headerProgressBar = (ProgressBar) headView.findViewById(MiscUtil.getIdResIDByName(context, "head_progressBar"));
		headerTipsTextview = (TextView) headView.findViewById(MiscUtil.getIdResIDByName(context, "head_tipsTextView"));
		headerLastUpdatedTextView = (TextView) headView.findViewById(MiscUtil.getIdResIDByName(context, "head_lastUpdatedTextView"));

		// The header has no parent yet, so it is measured by hand to learn its height before it is
		// hidden.
		measureView(headView);
		nHeadContentHeight = headView.getMeasuredHeight();
		nHeadContentWidth = headView.getMeasuredWidth();

		// A negative top padding equal to the header height pushes it fully above the list;
		// dragging moves the padding toward 0.
		headView.setPadding(0, -1 * nHeadContentHeight, 0, 0);
		headView.invalidate();

		// Passing false keeps the header row from being selectable or clickable.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Turns the arrow 180 degrees about its centre; fillAfter keeps it turned after the
		// animation ends.
		headerAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headerAnimation.setInterpolator(new LinearInterpolator());
		headerAnimation.setDuration(250);
		headerAnimation.setFillAfter(true);

		headerReverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headerReverseAnimation.setInterpolator(new LinearInterpolator());
		headerReverseAnimation.setDuration(200);
		headerReverseAnimation.setFillAfter(true);

		nCurrentState = STATE_REFRESH_DONE;
		bIsRefreshable = false;
		bIsScrollLoading = false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		nFirstItemIndex = firstVisibleItem;
		// The last row is visible when first plus visible count reaches the total, e.g. first 10 +
		// 5 visible = 15 total.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0 ) {
			// With nLastPages 3 and nCurrentPages 3 no load is requested; while the total is
			// unknown, loads are always allowed.
			if (nLastPages==-1 || nCurrentPages<nLastPages)
				onLoadMore();
		}
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!bIsRefreshable) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start Y is only taken when the header row is the first visible item, so drags
			// that begin mid-list do not count.
			if (nFirstItemIndex == 0 && !bIsRecored) {
				bIsRecored = true;
				nStartY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:

			if (nCurrentState != STATE_REFRESHING
					&& nCurrentState != STATE_LOADING) {
				// A release before the threshold just hides the header; a release past it starts
				// the refresh.
				if (nCurrentState == STATE_PULL_TO_REFRESH) {
					nCurrentState = STATE_REFRESH_DONE;
					changeHeaderViewByState();
				}

				if (nCurrentState == STATE_RELEASE_TO_REFRESH) {
					nCurrentState = STATE_REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}

			// Cleared so the next gesture records a fresh start point.
			bIsRecored = false;
			bIsBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// If the finger went down while the list was scrolled, the start point is taken on the
			// first move that finds the list at the top.
			if (!bIsRecored && nFirstItemIndex == 0) {
				bIsRecored = true;
				nStartY = tempY;
			}
			if (nCurrentState != STATE_REFRESHING && bIsRecored && nCurrentState != STATE_LOADING) {
				if (nCurrentState == STATE_RELEASE_TO_REFRESH) {
					// Pins the list to its top while the header is being dragged.
					setSelection(0);
					if ((tempY - nStartY) / RATIO < nHeadContentHeight
							&& (tempY - nStartY) > 0) {
						nCurrentState = STATE_PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (tempY - nStartY <= 0) {
						nCurrentState = STATE_REFRESH_DONE;
						changeHeaderViewByState();
					}
				}

				if (nCurrentState == STATE_PULL_TO_REFRESH) {
					setSelection(0);
					if ((tempY - nStartY) / RATIO >= nHeadContentHeight) {
						nCurrentState = STATE_RELEASE_TO_REFRESH;
						// Marks that the arrow is turned up, so falling back to pull plays the
						// reverse animation.
						bIsBack = true;
						changeHeaderViewByState();
					} else if (tempY - nStartY <= 0) {
						nCurrentState = STATE_REFRESH_DONE;
						changeHeaderViewByState();
					}
				}
				// The ifs run in order, so one move can go from idle to pull and have its padding
				// set in the same event.
				if (nCurrentState == STATE_REFRESH_DONE) {
					if ((tempY - nStartY) > 0) {
						nCurrentState = STATE_PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (nCurrentState == STATE_PULL_TO_REFRESH) {
					// E.g. header 60, drag 90: padding -60 + 30 = -30, half the header shows.
					headView.setPadding(0, -1 * nHeadContentHeight
							+ (tempY - nStartY) / RATIO, 0, 0);
				}

				if (nCurrentState == STATE_RELEASE_TO_REFRESH) {
					headView.setPadding(0, (tempY - nStartY) / RATIO
							- nHeadContentHeight, 0, 0);
				}
			}

			break;
		}

		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (nCurrentState) {
		case STATE_RELEASE_TO_REFRESH:
			headerArrowImageView.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.GONE);
			headerTipsTextview.setVisibility(View.VISIBLE);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);

			headerArrowImageView.clearAnimation();
			headerArrowImageView.startAnimation(headerAnimation);

			headerTipsTextview.setText("松开后列表将刷新");

			break;
		case STATE_PULL_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			headerTipsTextview.setVisibility(View.VISIBLE);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.setVisibility(View.VISIBLE);
			// bIsBack is consumed here so the reverse animation plays only once per return from
			// the release state.
			if (bIsBack) {
				bIsBack = false;
				headerArrowImageView.clearAnimation();
				headerArrowImageView.startAnimation(headerReverseAnimation);

				headerTipsTextview.setText("下拉列表将刷新");
			} else {
				headerTipsTextview.setText("下拉列表将刷新");
			}
			break;

		case STATE_REFRESHING:
			// Zero padding keeps the full header visible while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.setVisibility(View.GONE);
			headerTipsTextview.setText("正在刷新列表，请稍候...");
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;

		case STATE_REFRESH_DONE:
			headView.setPadding(0, -1 * nHeadContentHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			headerArrowImageView.clearAnimation();
			// Restores the arrow image after the rotation animations are cleared.
			headerArrowImageView.setImageResource(MiscUtil.getDrawableResIDByName(headView.getContext(), "sdw_drag_arrow"));
			headerTipsTextview.setText("下拉列表将刷新");
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive layout height is used exactly; otherwise the header is measured with no
		// height limit, so it takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	/**
	 * An overload of ListView.setAdapter, reached only when the argument's static type is
	 * BaseAdapter; it stamps the update time before handing the adapter on.
	 */
	public void setAdapter(BaseAdapter adapter) {
		headerLastUpdatedTextView
				.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	/**
	 * 通知刷新监听器处理刷新数据逻辑
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	/**
	 * 下拉刷新逻辑处理接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}	
	private void onLoadMore() {
		// The guard is set even when no listener is registered, so only stopLoadingMore or
		// onLoadMoreComplete allows the next request.
		if (!isLoadingMore) {
			isLoadingMore = true;
			if (loadMoreListener!=null) {
				loadMoreListener.onLoadMore();
			}
		}
	}
	/**
	 * 上拉加载逻辑处理接口
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}	
}
