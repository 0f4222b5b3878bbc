/*
 * Lists the sub-categories carried in the serializable "entity" extra and opens a search for the
 * one tapped. Rows show the names in the order of the entity's list, so a tapped position indexes
 * that same list to find the category. Subclasses change only where a tap leads, by overriding
 * getChildIntent.
 */
package ningxia.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.user.entity.PostEntity;
import ningxia.com.cn.user.entity.SearchPosEntity;

/**
 * 职位类别第二级：列出 "entity" 的下级类别，点击后按该类别搜索职位
 */
public class SearchPostTwoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list_ui);
		// The extra is required: its name and list are read immediately.
		final SearchPosEntity entity = (SearchPosEntity) getIntent().getSerializableExtra("entity");
		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		title.setText(entity.getName());
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<String> names = new ArrayList<String>();
		for (PostEntity post : entity.getList()) {
			names.add(post.getSortName());
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_text, R.id.text_left_title, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the entity's list one to one, because this adapter adds no
				// header rows.
				startActivity(getChildIntent(entity.getList().get(position)));
			}
		});
	}

	/**
	 * By default opens the job list filtered by category id, with the category name as its title.
	 */
	protected Intent getChildIntent(PostEntity post) {
		Intent intent = new Intent(this, PosListActivity.class);
		intent.putExtra("postTypeId", post.getSortId());
		intent.putExtra("postTypeName", post.getSortName());
		return intent;
	}
}
