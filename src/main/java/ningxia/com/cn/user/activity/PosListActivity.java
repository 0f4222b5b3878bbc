/*
 * Lists jobs from one search, by category or by keyword, showing the first 20 results as two-line
 * text rows. onCreate reads the extras, sets the title and starts GetPosListTask. The task posts
 * the query without a session and, on success, appends one line per job from the reply's "data"
 * array. When nothing is found, the empty view gets its message, and the list shows it in place of
 * rows.
 */
package ningxia.com.cn.user.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.common.http.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位列表：按关键字（keyword）或职位类别（postTypeId、postTypeName）搜索
 */
public class PosListActivity extends BaseActivity {

	private Context context;
	private String keyword;
	private String postTypeId;
	private TextView list_empty;
	private List<String> posList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list_ui);
		context = this;
		keyword = getIntent().getStringExtra("keyword");
		postTypeId = getIntent().getStringExtra("postTypeId");
		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		// A category id takes precedence: the title uses the category name, and the keyword is
		// shown only when there is no id.
		title.setText(postTypeId == null ? keyword : getIntent().getStringExtra("postTypeName"));
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_empty = (TextView) findViewById(R.id.list_empty);
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(list_empty);
		adapter = new ArrayAdapter<String>(context, R.layout.item_text, R.id.text_left_title, posList);
		list.setAdapter(adapter);
		new GetPosListTask().execute();
	}

	class GetPosListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.jobsite.example/search/searchPosition.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Only one filter is sent, so when both extras are present the keyword is ignored.
			if (postTypeId != null) {
				param.add(new BasicNameValuePair("jobTypeId", postTypeId));
			} else {
				param.add(new BasicNameValuePair("keyword", keyword));
			}
			// Only the first page, of 20 results, is requested.
			param.add(new BasicNameValuePair("pageNo", "1"));
			param.add(new BasicNameValuePair("pageSize", "20"));
			return HttpUtil.doPost(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			JSONObject object = parseResult(result);
			if (object == null) {
				return;
			}
			JSONArray array = object.optJSONArray("data");
			// A missing or non-array "data" gives zero rows rather than an error.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject pos = array.optJSONObject(i);
				// Each row puts the job and company on the first line and the salary and city on
				// the second.
				posList.add(pos.optString("posName") + "  " + pos.optString("comName") + "\n"
						+ pos.optString("salary") + "  " + pos.optString("cityName"));
			}
			// Set only after a successful reply, so a failed request leaves the empty view's text
			// unchanged.
			if (posList.size() == 0) {
				list_empty.setText("暂无数据");
			}
			adapter.notifyDataSetChanged();
		}
	}
}
