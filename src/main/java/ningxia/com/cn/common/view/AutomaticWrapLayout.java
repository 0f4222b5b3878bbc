/*
 * Lays children out left to right and wraps to a new row when the next child would pass the
 * available width. Measuring and layout share placeChildren. Measuring runs it without placing
 * anything to get the total height, and layout runs it again with the real width to position the
 * children. Children set to GONE take no space.
 */
package ningxia.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件从左到右排列，一行放不下时换到下一行
 */
public class AutomaticWrapLayout extends ViewGroup {

	public AutomaticWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// With an unspecified width there is no limit, so all children stay on one row.
		int height = placeChildren(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : width, false);
		// Width is taken from the spec as given. Height is the sum of the rows, adjusted to the
		// parent's height spec by resolveSize.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * 按宽度逐个排放子控件，返回占用的高度
	 */
	private int placeChildren(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child that would start a row is never wrapped, so a child wider than the row is
			// still placed. For example, at width 100 with children 60 and 50 wide and 30 and 20
			// high, the second would end at 110, so it moves to x 0, y 30, and the total height is
			// 50.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
