/*
 * Lists job categories read from the local database, one row per parent category with up to eight
 * of its child categories as tappable labels, and offers a keyword search. onCreate attaches the
 * adapter first and then fills posList through initData, both before the screen is first drawn.
 * Tapping a child label opens PosListActivity with that child's id and name; the top-bar search
 * button opens it with the trimmed keyword instead.
 */
package ningxia.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.common.db.DatabaseService;
import ningxia.com.cn.common.view.AutomaticWrapLayout;
import ningxia.com.cn.user.entity.PostEntity;
import ningxia.com.cn.user.entity.SearchPosEntity;

public class SearchPosActivity extends BaseActivity implements
		View.OnClickListener {

	private Button left_btn;
	private ListView hot_search_view;
	/**
	 * One entry per parent category holding its child list; filled only by initData.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private Context context;
	private MyAdapter adapter;
	private EditText keyword_txt;
	private Button comm_top_bar_right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_resume_ui);
		context = this;
		initViews();
		initData();
	}

	private void initData() {
		DatabaseService db = new DatabaseService(context);
		List<PostEntity> list = db.getFatherJobList();
		for (int i = 0; i < list.size(); i++) {
			SearchPosEntity entity = new SearchPosEntity();
			entity.setName(list.get(i).getSortName());
			// One child query per parent, so a database with 10 parents costs 11 queries here.
			entity.setList(db.getChildJobList(list.get(i).getSortId()));
			posList.add(entity);
		}
	}

	private void initViews() {
		left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);

		left_btn.setOnClickListener(this);

		hot_search_view = (ListView) findViewById(R.id.hot_search_view);
		adapter = new MyAdapter();
		hot_search_view.setAdapter(adapter);

		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			this.finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// A keyword of spaces only is rejected; a valid one is passed on trimmed.
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
			} else {
				Intent intent = new Intent(context, PosListActivity.class);
				intent.putExtra("keyword", keyword_txt.getText().toString()
						.trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	class Item {
		String name;
		String id;
	}

	private class MyAdapter extends BaseAdapter {

		class ViewHolder {
			AutomaticWrapLayout postype_layout;
			TextView name;
		}

		@Override
		public int getCount() {
			return posList.size();
		}

		@Override
		public Object getItem(int position) {
			return posList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and keeps them in a ViewHolder tag; recycled rows
			// reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_pos_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.postype_layout = (AutomaticWrapLayout) convertView
						.findViewById(R.id.postype_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SearchPosEntity item = posList.get(position);
			final List<PostEntity> list = item.getList();
			// A recycled row still holds the labels of the category it showed before; without
			// clearing, the new labels would be added after the old ones.
			holder.postype_layout.removeAllViews();
			int num;
			// Caps the labels at eight: a category with 12 children shows its first 8, and the
			// remaining 4 can't be picked on this screen.
			if (list.size() > 8) {
				num = 8;
			} else {
				num = list.size();
			}
			
			for (int i = 0; i < num; i++) {
				// The loop index is copied into a final local so the click listener can capture
				// it; list is final for the same reason.
				final int index=i;
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_text, null);
				TextView text_left_title = (TextView) view
						.findViewById(R.id.text_left_title);
				text_left_title.setText(list.get(i).getSortName());
				
				text_left_title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PosListActivity.class);
						// The extras name the tapped child category, not its parent.
						intent.putExtra("postTypeId", list.get(index).getSortId());
						intent.putExtra("postTypeName", list.get(index).getSortName());
						startActivity(intent);
					}
				});
				
				holder.postype_layout.addView(view);
			}
			holder.name.setText(item.getName());
			return convertView;
		}
	}
}
