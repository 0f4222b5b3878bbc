/*
 * A list whose hidden header row gives pull-to-refresh feedback as the user drags down from the
 * top. onTouchEvent moves through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING,
 * showing more of the header by changing its top padding. Releasing after pulling past the
 * header's height enters REFRESHING and calls the listener once. The owner must forward scroll
 * positions through onScroll, because a drag counts only when the first visible item is 0. It must
 * also call onRefreshComplete to return to DONE, because pulls are ignored while refreshing.
 */
package ningxia.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表。第 0 行是刷新提示的表头，平时收起；在顶部下拉超过表头高度后松开，
 * 显示刷新中并通知 OnRefreshListener。所在界面把滚动事件转给 onScroll、onScrollStateChanged。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	/**
	 * Measured once at construction. A top padding of minus this value hides the header
	 * completely.
	 */
	private int headHeight;
	private int firstItemIndex;
	/**
	 * The Y position where a drag began at the top of the list, or -1 when the current gesture
	 * cannot pull.
	 */
	private float startY = -1;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headView.setGravity(Gravity.CENTER);
		tipsText = new TextView(context);
		tipsText.setText("下拉刷新");
		lastUpdatedText = new TextView(context);
		headView.addView(tipsText);
		headView.addView(lastUpdatedText);
		// Measuring with unspecified specs gives the header's natural height before it is
		// attached.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so it occupies list position 0 ahead of the data rows.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = firstItemIndex == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && state != REFRESHING) {
				// Halving the finger travel makes the pull resist. With a 60-pixel header, a
				// 100-pixel drag gives 50: the top padding is -10, the header is still partly
				// hidden, and the state is PULL_TO_REFRESH. A 140-pixel drag gives 70, which is
				// past the header, so releasing will refresh.
				int distance = (int) (event.getY() - startY) / 2;
				if (distance > 0) {
					state = distance > headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsText.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
					headView.setPadding(0, distance - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A release in PULL_TO_REFRESH only collapses the header. REFRESHING stays in place
			// until onRefreshComplete is called.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				tipsText.setText("刷新中…");
				headView.setPadding(0, 0, 0, 0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				headView.setPadding(0, -headHeight, 0, 0);
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新结束：显示更新时间，表头收起
	 */
	public void onRefreshComplete(String lastUpdated) {
		state = DONE;
		tipsText.setText("下拉刷新");
		lastUpdatedText.setText(lastUpdated);
		headView.setPadding(0, -headHeight, 0, 0);
	}
}
