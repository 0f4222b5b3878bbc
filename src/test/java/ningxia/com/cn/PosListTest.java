package ningxia.com.cn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ningxia.com.cn.user.activity.PosListActivity;

import org.junit.Test;

public class PosListTest extends ServerTest {

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.comm_top_bar_mid_text)).getText().toString();
	}

	@Test
	public void keywordAndJobTypeListTheirPositions() throws Exception {
		Activity byKeyword = open(PosListActivity.class, new Intent().putExtra("keyword", "宁夏云端"));
		ListView list = (ListView) byKeyword.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("宁夏云端", title(byKeyword));
		assertEquals("Java开发工程师  宁夏云端科技有限公司\n6000-8000  银川", list.getAdapter().getItem(0));

		Activity byType = open(PosListActivity.class,
				new Intent().putExtra("postTypeId", "201").putExtra("postTypeName", "销售代表"));
		ListView typeList = (ListView) byType.findViewById(R.id.list);
		waitUntil(() -> typeList.getAdapter().getCount() == 1);
		assertEquals("销售代表", title(byType));
		assertEquals("销售代表  宁夏塞上商贸有限公司\n3000-5000  吴忠", typeList.getAdapter().getItem(0));
	}

	@Test
	public void noMatchShowsNoData() throws Exception {
		Activity activity = open(PosListActivity.class, new Intent().putExtra("keyword", "厨师"));
		TextView empty = (TextView) activity.findViewById(R.id.list_empty);
		waitUntil(() -> "暂无数据".equals(empty.getText().toString()));
	}
}
