/*
 * Touch moves at the top of the list grow the header by the finger distance divided by 1.8; at the
 * bottom they raise the footer's bottom margin the same way. On release, a header taller than
 * headerHeight starts a refresh and a footer margin past 50 px starts a load, each reported once
 * to the XListViewListener until stopRefresh or stopLoadMore clears its flag. Both springs back
 * share one Scroller, and computeScroll applies its values to the header or footer as scrollBack
 * chooses. The list is its own scroll listener so it can record totalItemCount, passing each event
 * on to the listener set through setOnScrollListener.
 */
package com.tormevex.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.tormevex.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows,
 * by a pull up past the end or a tap on the footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no reference point; each gesture's end sets it back.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private AbsListView.OnScrollListener scrollListener;
	private XListViewListener listViewListener;

	private ListHeader header;
	View headerContent;
	private TextView timeView;
	/**
	 * Filled in after layout through the HeaderHeightListener registered in initWithContext; a
	 * pull past it triggers a refresh.
	 */
	int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private ListFooter footer;
	/**
	 * False until setPullLoadEnable(true), which also installs the footer's click listener.
	 */
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded = false;

	/**
	 * Copied in onScroll; the touch code compares it with the last visible position to tell that
	 * the end is on screen.
	 */
	private int totalItemCount;
	private int scrollBack;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this: a 90 px drag moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Registers with the superclass directly, because this class's setOnScrollListener
		// override only stores the caller's listener.
		super.setOnScrollListener(this);

		header = new ListHeader(context);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		timeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = new ListFooter(context);

		// The header's height is known only after layout, so it is read later.
		getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightListener(this));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after the header and before the adapter
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enablePullRefresh) {
			// INVISIBLE hides the header's content while the header keeps its place in the list.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			// Enabling clears any pending load flag and puts the footer back in state 0.
			pullLoading = false;
			footer.showContent();
			footer.setState(0);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}

	public void stopRefresh() {
		// Does nothing when no refresh is in progress.
		if (pullRefreshing) {
			pullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(String time) {
		if (timeView != null && time != null) {
			timeView.setText(time);
		}
	}

	void onFooterClick() {
		startLoadMore();
	}

	private void invokeOnScrolling() {
		if (scrollListener instanceof ListScrollListener) {
			((ListScrollListener) scrollListener).onItemVisible(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// A 40 px delta on a 60 px header makes it 100 px; state 1 is set once it is taller than
		// headerHeight.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (enablePullRefresh && !pullRefreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// While refreshing at or below headerHeight the header stays as is, showing the refreshing
		// state.
		if (pullRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		// Height 180 with headerHeight 120 scrolls back to 120 while refreshing and to 0
		// otherwise.
		if (pullRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			// A margin above 50 px sets footer state 1, the one that starts a load on release.
			if (height > PULL_LOAD_MORE_DELTA) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// The flag keeps a second pull or tap from calling onLoadMore before stopLoadMore.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			footer.setState(2);
			if (listViewListener != null) {
				listViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the DOWN event was not seen here, the first event sets the reference so its delta
		// is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows when the first row is visible and the header is already open or the
			// finger moves down.
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && header.getVisiableHeight() > headerHeight) {
					pullRefreshing = true;
					header.setState(2);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				// Runs after a refresh starts too, so the header settles at headerHeight instead
				// of staying where the finger left it.
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The superclass always gets the event, so normal list scrolling continues.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the spring-back runs; postInvalidate keeps computeScroll being called until
		// it ends.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Only stored; the superclass keeps this list as its listener and forwards events through
		// the two methods below.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(XListViewListener l) {
		listViewListener = l;
	}
}
