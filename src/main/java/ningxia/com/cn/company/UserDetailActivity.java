/*
 * Shows one job seeker's resume as a list of labelled text lines. onCreate sets the title from the
 * "userName" extra and starts GetDetailTask. The task posts "userId" and "posId" with the session
 * cookie and, on success, fills the shared resume list from the reply's "data" object before
 * refreshing the adapter. Any failure leaves the list empty after BaseActivity has shown the
 * reason.
 */
package ningxia.com.cn.company;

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
import ningxia.com.cn.common.util.CommonUtils;
import ningxia.com.cn.company.adapter.CommUserAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 简历详情
 */
public class UserDetailActivity extends BaseActivity {

	private Context context;
	/**
	 * The adapter's backing list. Rows are added only in onPostExecute, on the main thread.
	 */
	private List<String> resume = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list_ui);
		context = this;
		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		title.setText(getIntent().getStringExtra("userName"));
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(context, R.layout.item_text, R.id.text_left_title, resume);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		new GetDetailTask().execute();
	}

	class GetDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.jobsite.example/resume/getResumeDetail.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", getIntent().getStringExtra("userId")));
			param.add(new BasicNameValuePair("posId", getIntent().getStringExtra("posId")));
			// Uses a session variant, so the stored session cookie is sent with the request.
			return HttpUtil.doPostEx(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs before any early return, so the dialog also closes when the request fails.
			hideProgressDialog();
			JSONObject object = parseResult(result);
			// A reply without a "data" object is treated like a failure and adds nothing.
			JSONObject data = object == null ? null : object.optJSONObject("data");
			if (data == null) {
				return;
			}
			resume.add("姓名：" + data.optString("userName"));
			// Sex ids go through the adapter's mapping, so "2" shows 女 and an unknown id leaves
			// the text after the label empty.
			resume.add("性别：" + CommUserAdapter.getSexName(data.optString("userSexId")));
			resume.add("学历：" + data.optString("degreeName"));
			// optString gives "" for a missing field, and the helper shows that as no experience.
			resume.add("工作经验：" + CommonUtils.initWorkYearByUser(data.optString("userWorkYear")));
			resume.add("所在城市：" + data.optString("cityName"));
			resume.add("期望薪资：" + data.optString("expectSalary"));
			resume.add("求职意向：" + data.optString("jobIntentionName"));
			resume.add("个人亮点：" + data.optString("highLightDes"));
			resume.add("个人标签：" + data.optString("selfLable"));
			adapter.notifyDataSetChanged();
		}
	}
}
