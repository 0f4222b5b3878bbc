package ningxia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.common.db.DatabaseService;
import ningxia.com.cn.common.util.SharedPreferencesKeeper;
import ningxia.com.cn.company.ResumeListActivity;
import ningxia.com.cn.company.SearchResumeActivity;
import ningxia.com.cn.company.SearchResumeTwoActivity;
import ningxia.com.cn.user.activity.PosListActivity;
import ningxia.com.cn.user.activity.SearchPosActivity;
import ningxia.com.cn.user.activity.SearchPostOneActivity;
import ningxia.com.cn.user.activity.SearchPostTwoActivity;
import ningxia.com.cn.user.entity.PostEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class CategorySearchTest extends ServerTest {

	private static ListView listOf(Activity activity, int id) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String serverVersion() {
		return SharedPreferencesKeeper.readInfomation(RuntimeEnvironment.getApplication(), 25);
	}

	private static void saveLocalCategory(String version) {
		PostEntity local = new PostEntity();
		local.setSortId("9");
		local.setSortName("本地类别");
		local.setSuperCode("");
		List<PostEntity> rows = new ArrayList<PostEntity>();
		rows.add(local);
		new DatabaseService(RuntimeEnvironment.getApplication()).savePos(rows, version);
	}

	@Test
	public void firstOpenDownloadsAndSavesNextOpenReadsSQLite() throws Exception {
		Activity one = open(SearchPostOneActivity.class, new Intent());
		ListView list = listOf(one, R.id.hot_search_view);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("销售/客服", text(list, 1, R.id.root_text));
		assertEquals(" 销售代表  |  客服专员  ", text(list, 1, R.id.father_text));
		assertEquals("", text(list, 2, R.id.father_text));
		waitUntil(() -> !serverVersion().isEmpty());
		DatabaseService db = new DatabaseService(one);
		assertEquals(3, db.getFatherJobList().size());
		assertEquals(2, db.getChildJobList("101").size());

		// Same version: the stored rows are shown, not the server's.
		saveLocalCategory(serverVersion());
		list = listOf(open(SearchPostOneActivity.class, new Intent()), R.id.hot_search_view);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("本地类别", text(list, 0, R.id.root_text));
	}

	@Test
	public void rootOpensSecondLevelWhoseChildOpensPositions() throws Exception {
		Activity one = open(SearchPostOneActivity.class, new Intent());
		ListView list = listOf(one, R.id.hot_search_view);
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(one).getNextStartedActivity();
		assertEquals(SearchPostTwoActivity.class.getName(), next.getComponent().getClassName());
		Activity two = open(SearchPostTwoActivity.class, next);
		assertEquals("销售/客服", ((TextView) two.findViewById(R.id.comm_top_bar_mid_text)).getText());
		((ListView) two.findViewById(R.id.list)).performItemClick(null, 1, 1);
		next = shadowOf(two).getNextStartedActivity();
		assertEquals(PosListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("postTypeId"));
		assertEquals("客服专员", next.getStringExtra("postTypeName"));
	}

	@Test
	public void emptyKeywordAndFailedVersionRequestShowMessages() throws Exception {
		saveLocalCategory("1");
		server.stop();
		Activity one = open(SearchPostOneActivity.class, new Intent());
		waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		one.findViewById(R.id.comm_top_bar_right_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// The stored categories are shown and the progress dialog is gone, on both screens.
		assertEquals("本地类别", text(listOf(one, R.id.hot_search_view), 0, R.id.root_text));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity search = open(SearchResumeActivity.class, new Intent());
		assertEquals("本地类别", text(listOf(search, R.id.hot_search_view), 0, R.id.root_text));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedCategoryDownloadShowsStoredCategories() throws Exception {
		saveLocalCategory("1");
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity search = open(SearchResumeActivity.class, new Intent());
		background.runAll();
		server.stop();
		ShadowLooper.idleMainLooper();
		background.runAll();
		assertEquals("本地类别", text(listOf(search, R.id.hot_search_view), 0, R.id.root_text));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resumeSearchOpensResumeListByKeywordAndByType() throws Exception {
		Activity search = open(SearchResumeActivity.class, new Intent());
		ListView list = listOf(search, R.id.hot_search_view);
		assertEquals("", text(list, 2, R.id.father_text));
		EditText keyword = (EditText) search.findViewById(R.id.keyword_txt);
		keyword.setText(" 工程师 ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(ResumeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("工程师", next.getStringExtra("keyword"));

		list.performItemClick(null, 0, 0);
		Activity two = open(SearchResumeTwoActivity.class, shadowOf(search).getNextStartedActivity());
		((ListView) two.findViewById(R.id.list)).performItemClick(null, 1, 1);
		next = shadowOf(two).getNextStartedActivity();
		assertEquals(ResumeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("postTypeId"));
		assertEquals("软件测试", next.getStringExtra("postTyName"));
	}

	@Test
	public void searchPosShowsAtMostEightTagsAndATagOpensPositions() throws Exception {
		open(SearchPostOneActivity.class, new Intent());
		waitUntil(() -> !serverVersion().isEmpty());
		Activity pos = open(SearchPosActivity.class, new Intent());
		ListView list = (ListView) pos.findViewById(R.id.hot_search_view);
		assertEquals(3, list.getAdapter().getCount());
		ViewGroup tags = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.postype_layout);
		assertEquals(8, tags.getChildCount());
		tags = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.postype_layout);
		assertEquals(2, tags.getChildCount());
		tags.getChildAt(0).performClick();
		Intent next = shadowOf(pos).getNextStartedActivity();
		assertEquals(PosListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("201", next.getStringExtra("postTypeId"));
		assertEquals("销售代表", next.getStringExtra("postTypeName"));
	}
}
