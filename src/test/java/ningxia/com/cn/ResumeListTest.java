package ningxia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ningxia.com.cn.common.view.PullToRefreshListView;
import ningxia.com.cn.company.ResumeListActivity;
import ningxia.com.cn.company.UserDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResumeListTest extends ServerTest {

	private ResumeListActivity screen;
	private PullToRefreshListView list;
	private TextView footer;

	private void openList(Intent intent, String footerText) throws Exception {
		screen = open(ResumeListActivity.class, intent);
		list = (PullToRefreshListView) screen.findViewById(R.id.resume_list);
		footer = (TextView) screen.findViewById(R.id.listview_foot_more);
		waitUntil(() -> footerText.equals(footer.getText().toString()));
	}

	/** Persons shown: the list's rows less its header and footer. */
	private int persons() {
		return list.getAdapter().getCount() - 2;
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void keywordPagesOnScrollAndPullReloadsFirstPage() throws Exception {
		openList(new Intent().putExtra("keyword", "工程师"), "加载更多");
		assertEquals("工程师", ((TextView) screen.findViewById(R.id.comm_top_bar_mid_text)).getText());
		assertEquals(10, persons());

		// At the top: the header row is the first visible one.
		screen.onScroll(list, 0, 3, list.getCount());
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 2000);
		touch(MotionEvent.ACTION_UP, 2000);
		TextView lastUpdated = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
		waitUntil(() -> lastUpdated.getText().toString().startsWith("最近更新："));
		assertEquals(10, persons());

		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> "已全部加载".equals(footer.getText().toString()));
		assertEquals(11, persons());
	}

	@Test
	public void jobTypeListsOnlyItsResumesAndRowOpensDetail() throws Exception {
		openList(new Intent().putExtra("postTypeId", "102").putExtra("postTyName", "软件测试"), "已全部加载");
		assertEquals("软件测试", ((TextView) screen.findViewById(R.id.comm_top_bar_mid_text)).getText());
		assertEquals(3, persons());
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals("刘洋  女  测试工程师", ((TextView) row.findViewById(R.id.user_name)).getText());
		assertEquals("大专 | 无工作经验 | 银川 | 4000-6000", ((TextView) row.findViewById(R.id.user_info)).getText());

		ImageView photo = (ImageView) row.findViewById(R.id.user_photo);
		waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5) == Color.rgb(230, 140, 40));
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1004", next.getStringExtra("userId"));
		UserDetailActivity detail = open(UserDetailActivity.class, next);
		assertEquals("刘洋", ((TextView) detail.findViewById(R.id.comm_top_bar_mid_text)).getText());
		ListView fields = (ListView) detail.findViewById(R.id.list);
		waitUntil(() -> fields.getAdapter().getCount() == 9);
		assertEquals("学历：大专", fields.getAdapter().getItem(2));
		assertEquals("个人亮点：自动化测试", fields.getAdapter().getItem(7));
	}

	@Test
	public void noMatchAndNoNetworkShowInFooter() throws Exception {
		openList(new Intent().putExtra("keyword", "厨师"), "暂无数据");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		openList(new Intent().putExtra("keyword", "工程师"), "网络无连接");
		assertTrue(persons() == 0);
	}
}
