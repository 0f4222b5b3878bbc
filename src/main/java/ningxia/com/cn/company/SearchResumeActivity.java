/*
 * Resume search entry screen: a typed keyword, sent by the IME send action, Enter or the top-bar
 * right button, opens ResumeListActivity. A list of top-level job categories, each with its
 * children's names, opens SearchResumeTwoActivity for the tapped one. On creation GetVersionTask
 * asks the server for the category version. If it differs from the stored one, UpdatePosDataTask
 * downloads the category tree, shows it and saves it to the local database. Otherwise, and on any
 * failure, loadData fills the list from that database. posList is the model shared by MyAdapter
 * and the item click listener.
 */
package ningxia.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import ningxia.com.cn.common.http.HttpUtil;
import ningxia.com.cn.common.util.SharedPreferencesKeeper;
import ningxia.com.cn.common.util.ToastDialog;
import ningxia.com.cn.user.entity.PostEntity;
import ningxia.com.cn.user.entity.SearchPosEntity;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历搜索
 */
public class SearchResumeActivity extends BaseActivity implements View.OnClickListener {

	private Button left_btn;
	private Button comm_top_bar_right_btn;
	private EditText keyword_txt;
	private ListView hot_search_view;
	private Context context;
	/**
	 * One entry per top-level category with its second-level children, filled either by loadData
	 * or by UpdatePosDataTask.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private MyAdapter adapter;
	private GetVersionTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_post_ui);
		context = this;
		initViews();
	}
	


	/**
	 * Appends to posList without clearing it, so a caller that already filled posList must clear
	 * it first, as the UpdatePosDataTask catch block does.
	 */
	private void loadData() {
		DatabaseService db = new DatabaseService(context);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		for (int i = 0; i < rootList.size(); i++) {
			SearchPosEntity entity = new SearchPosEntity();
			entity.setName(rootList.get(i).getSortName());
			entity.setList(db.getChildJobList(rootList.get(i).getSortId()));
			posList.add(entity);
		}
		// The database is closed only after every child list has been read.
		db.closeDatabase("ningxia.db");
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		// Any earlier task is cancelled first. The task starts before the adapter is created, but
		// onPostExecute runs on the main thread after onCreate returns, so the adapter exists by
		// then.
		if (task != null)
			task.cancel(true);
		task = new GetVersionTask();
		task.execute();
		left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);
		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		hot_search_view = (ListView) findViewById(R.id.hot_search_view);
		adapter = new MyAdapter();
		hot_search_view.setAdapter(adapter);
		hot_search_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SearchResumeTwoActivity.class);
				// The whole SearchPosEntity, with its child list, is handed to the next screen as
				// an extra.
				intent.putExtra("entity", posList.get(position));
				startActivity(intent);
			}
		});
		keyword_txt.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Accepts the IME send action, or Enter on key-down only, so one key press opens
				// one result screen; a null event means a pure IME action.
				if ((actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {

					if (keyword_txt.getText().toString().trim().equals("")) {
						showToastMsg("请输入关键字");
					} else {
						flag = true;
						Intent intent = new Intent(context, ResumeListActivity.class);
						intent.putExtra("keyword", keyword_txt.getText().toString().trim());
						startActivity(intent);
					}
				}
				// Returns true only when a search started, so empty input is not consumed after
				// the toast.
				return flag;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// Same empty-input check as the keyboard path, so both entry points send the same
			// trimmed keyword.
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
			} else {
				Intent intent = new Intent(context, ResumeListActivity.class);
				intent.putExtra("keyword", keyword_txt.getText().toString().trim());

				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	// 版本获取
	class GetVersionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute hides it, or until UpdatePosDataTask does
			// when an update is needed.
			showProgressDialog(context, "加载中..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.jobsite.example/dic/getVersionSet.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPost(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "0" from doPost means the request failed; every failure branch below still calls
			// loadData, so the list falls back to the locally stored categories.
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						if (!"null".equals(object.getString("data"))) {
							JSONObject data = object.getJSONObject("data");
							String jobSortVer = data.getString("jobSortVer");
							// The tree is downloaded only when the server version is non-empty,
							// not "null" and differs from the stored version; for example, stored
							// "3" against server "4" updates, while equal versions just load
							// locally.
							if (!"".equals(jobSortVer) && !"null".equals(jobSortVer)
									&& !SharedPreferencesKeeper.readInfomation(context, 25).equals(jobSortVer)) {
								// The progress dialog is left open here; UpdatePosDataTask hides
								// it when it finishes.
								new UpdatePosDataTask(context, jobSortVer).execute();
							} else {
								hideProgressDialog();
								loadData();
							}
						} else {
							ToastDialog.showToast(context, "获取版本信息失败");
							hideProgressDialog();
							loadData();
						}
					} else {
						ToastDialog.showToast(context, object.getString("msg"));
						hideProgressDialog();
						loadData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(context, getString(R.string.xml_parser_failed));
					hideProgressDialog();
					loadData();
				}
			} else {
				ToastDialog.showToast(context, getString(R.string.app_get_fail));
				hideProgressDialog();
				loadData();
			}

		}

	}

	private class MyAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_resume_one, null);
				holder = new ViewHolder();
				holder.root_text = (TextView) convertView.findViewById(R.id.root_text);
				holder.father_text = (TextView) convertView.findViewById(R.id.father_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.root_text.setText(posList.get(position).getName());
			StringBuilder sb = new StringBuilder();
			// Each child adds "|  name  " and the leading two characters are then dropped. For
			// example, children A and B give " A  |  B  ", and no children gives an empty string.
			for (int i = 0; i < posList.get(position).getList().size(); i++) {
				sb.append("|  " + posList.get(position).getList().get(i).getSortName() + "  ");
			}
			// 去掉开头的分隔符
			String ss = sb.length() > 2 ? sb.toString().substring(2) : sb.toString();
			holder.father_text.setText(ss);
			return convertView;
		}

		class ViewHolder {
			TextView root_text;
			TextView father_text;
		}
	}

	// 更新职位类别数据
	class UpdatePosDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds its own context rather than using the activity field; it is passed to HttpUtil and
		 * DatabaseService.
		 */
		private Context context;
		private String jobSortVer;

		public UpdatePosDataTask(Context context, String jobSortVer) {
			this.context = context;
			this.jobSortVer = jobSortVer;
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> arguments = new ArrayList<NameValuePair>();
			// The POST carries no parameters.
			return HttpUtil.doPost("http://api.jobsite.example/dic/getDicJobSortNewListByCustomII.do", arguments, context);
		}

		@Override
		protected void onPostExecute(String str) {
			try {
				hideProgressDialog();
				if (!str.equals("0")) {
					JSONObject json = new JSONObject(str);
					// Here code is compared as a string, unlike GetVersionTask, which reads it
					// with getInt.
					if (json.getString("code").equals("0")) {
						if (!json.getString("data").equals("null")) {
							// Cleared before rebuilding so categories already shown are not listed
							// twice.
							posList.clear();
							// bis is a flat list of all three levels, each with its parent id in
							// superCode (empty for top level) and iGrade (0 for top level). It is
							// saved together with jobSortVer so the next version check matches.
							final ArrayList<PostEntity> bis = new ArrayList<PostEntity>();
							PostEntity bi = null;
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json1 = array.getJSONObject(i);
								bi = new PostEntity();
								bi.setSortId(json1.getString("id"));
								bi.setSortName(json1.getString("sortName"));
								bi.setSuperCode("");
								bi.setiGrade(0);
								bis.add(bi);
								
								SearchPosEntity entity = new SearchPosEntity();
								entity.setName(json1.getString("sortName"));
								
								// Only second-level entries go into the displayed list;
								// third-level entries are only collected for the database.
								JSONArray array2 = json1.getJSONArray("superList");
								ArrayList<PostEntity> list = new ArrayList<PostEntity>();
								for (int j = 0; j < array2.length(); j++) {
									JSONObject json2 = array2.getJSONObject(j);
									bi = new PostEntity();
									bi.setSortId(json2.getString("sortId"));
									bi.setSuperCode(json1.getString("id"));
									bi.setSortName(json2.getString("sortName"));
									bi.setiGrade(json2.getInt("iGrade"));
									bis.add(bi);
									list.add(bi);
									
									JSONArray array3 = json2.getJSONArray("superList");
									for (int k = 0; k < array3.length(); k++) {
										JSONObject json3 = array3.getJSONObject(k);
										bi = new PostEntity();
										bi.setSortId(json3.getString("sortId"));
										bi.setSuperCode(json2.getString("sortId"));
										bi.setSortName(json3.getString("sortName"));
										bi.setiGrade(json3.getInt("iGrade"));
										bis.add(bi);
									}
								}
								entity.setList(list);
								posList.add(entity);
							}
							adapter.notifyDataSetChanged();
							// The database write runs on a separate thread; posList is already
							// updated, so the screen does not wait for the save.
							if (bis.size() > 0) {
								final DatabaseService dbs = new DatabaseService(context);
								new Thread() {
									public void run() {
										dbs.savePos(bis, jobSortVer);
									}
								}.start();
							}
						}
					} else {
						ToastDialog.showToast(context, json.getString("msg"));
						loadData();
					}
				} else {
					ToastDialog.showToast(context, getString(R.string.app_get_fail));
					loadData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastDialog.showToast(context, getString(R.string.xml_parser_failed));
				// A partly rebuilt posList is cleared before falling back, since loadData appends.
				posList.clear();
				loadData();
			}
		}

	}

}
