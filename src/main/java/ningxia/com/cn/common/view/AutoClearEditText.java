/*
 * A text field that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. onTextChanged keeps the icon in step with the content. onTouchEvent
 * uses the icon's presence and the right padding area to detect the tap.
 */
package ningxia.com.cn.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import ningxia.com.cn.R;

/**
 * 有内容时右侧显示清除图标，点击图标清空内容
 */
public class AutoClearEditText extends EditText {

	private Drawable clearIcon;

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = context.getResources().getDrawable(R.drawable.edit_clear);
		// The bounds must be set because setCompoundDrawables draws a drawable at its own bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时 clearIcon 还没有创建
		if (clearIcon != null) {
			setCompoundDrawables(null, null, text.length() > 0 ? clearIcon : null, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable. The total right padding includes the icon's width, so the
		// hit area is the icon column.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing the text triggers onTextChanged, which removes the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
