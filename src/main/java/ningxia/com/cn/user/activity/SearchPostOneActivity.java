/*
 * Shows the top-level job categories, each with its child category names, after checking whether
 * the local category dictionary is current. initView starts GetVersionTask, which fetches the
 * server's version set. When its jobSortVer is a real value that differs from the one stored under
 * key 25, UpdatePosDataTask downloads the full three-level category tree, shows it straight from
 * the reply and saves a flattened copy on a separate thread. Every other outcome, including failed
 * requests and parse errors, fills the list from the database through loadData. Tapping a row
 * opens SearchPostTwoActivity with that row's entity, and a keyword from the button or the
 * keyboard opens PosListActivity.
 */
package ningxia.com.cn.user.activity;

import android.app.Activity;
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

public class SearchPostOneActivity extends BaseActivity implements
		View.OnClickListener {

	private Button left_btn;
	private ListView hot_search_view;
	/**
	 * Shared by both tasks and loadData; the adapter reads it directly on every call.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private Context mContext;
	private MyAdapter adapter;
	/**
	 * Kept so initView can cancel an earlier run; on the single call from onCreate it is still
	 * null.
	 */
	private GetVersionTask task;
	private EditText keyword_txt;
	private Button comm_top_bar_right_btn;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_post_ui);
		mContext = this;
		activity = this;
		initView();
	}

	/**
	 * The progress dialog opened here is hidden by UpdatePosDataTask, or else in this task, which
	 * then reads the local data, also when the request fails.
	 */
	class GetVersionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(activity, "加载中..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The version request carries no parameters.
			String url = "http://api.jobsite.example/dic/getVersionSet.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			return HttpUtil.doPost(url, param, activity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"0".equals(result)) {

				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						// A JSON null in data comes back from getString as the text "null", which
						// this compares against.
						if (!"null".equals(object.getString("data"))) {
							JSONObject versonObject = object
									.getJSONObject("data");
							String jobSortVer = versonObject
									.getString("jobSortVer");
							// Example: stored "3" and server "4" start a download; server "3", ""
							// or "null" go straight to the local data.
							if (!"".equals(jobSortVer)
									&& !"null".equals(jobSortVer)
									&& !SharedPreferencesKeeper
											.readInfomation(activity, 25)
											.equals(jobSortVer)) {
								// The progress dialog stays open here; UpdatePosDataTask hides it
								// when its reply arrives.
								new UpdatePosDataTask(mContext, jobSortVer)
										.execute();
							} else {
								hideProgressDialog();
								loadData();
							}
						} else {
							ToastDialog.showToast(activity, "获取版本信息失败");
							hideProgressDialog();
							loadData();
						}

					} else {
						ToastDialog.showToast(activity, object.getString("msg"));
						hideProgressDialog();
						loadData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(activity,
							getString(R.string.xml_parser_failed));
					hideProgressDialog();
					loadData();
				}
			} else {
				ToastDialog.showToast(activity,
						getString(R.string.app_get_fail));
				hideProgressDialog();
				loadData();
			}

		}

	}

	/**
	 * Takes the version found by GetVersionTask and a context used for the request, toasts and the
	 * database.
	 */
	class UpdatePosDataTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String jobSortVer;

		public UpdatePosDataTask(Context context, String jobSortVer) {
			this.context = context;
			this.jobSortVer = jobSortVer;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.jobsite.example/dic/getDicJobSortNewListByCustomII.do";
			List<NameValuePair> arguments = new ArrayList<NameValuePair>();
			return HttpUtil.doPost(url, arguments, context);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Hidden first so every branch below, the catch included, leaves the dialog
				// closed.
				hideProgressDialog();
				if (!result.equals("0")) {
					JSONObject obj = new JSONObject(result);
					// The code is compared as text here; a numeric 0 in the reply also reads as
					// "0".
					if (obj.getString("code").equals("0")) {
						if (!obj.getString("data").equals("null")) {
							// Flattened copy of the whole tree for the database. A root with id
							// "1", child sortId "10" and grandchild sortId "100" gives three
							// entries: ("1", superCode "", grade 0), ("10", "1", its iGrade) and
							// ("100", "10", its iGrade). Roots are read by "id", deeper levels by
							// "sortId".
							final ArrayList<PostEntity> bis = new ArrayList<PostEntity>();
							PostEntity bi = null;
							JSONObject json;
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								json = array.getJSONObject(i);
								bi = new PostEntity();
								bi.setSortId(json.getString("id"));
								bi.setSortName(json.getString("sortName"));
								bi.setSuperCode("");
								bi.setiGrade(0);
								bis.add(bi);
								// The on-screen entry gets only the second level; third-level
								// entries go only into bis.
								SearchPosEntity entity = new SearchPosEntity();
								entity.setName(json.getString("sortName"));
								JSONArray array2 = json.getJSONArray("superList");
								ArrayList<PostEntity> list = new ArrayList<PostEntity>();
								for (int j = 0; j < array2.length(); j++) {
									JSONObject json2 = array2.getJSONObject(j);
									PostEntity bi2 = new PostEntity();
									bi2.setSortId(json2.getString("sortId"));
									bi2.setSuperCode(json.getString("id"));
									bi2.setSortName(json2.getString("sortName"));
									bi2.setiGrade(json2.getInt("iGrade"));
									bis.add(bi2);
									list.add(bi2);

									JSONArray array3 = json2
											.getJSONArray("superList");
									for (int k = 0; k < array3.length(); k++) {
										JSONObject json3 = array3
												.getJSONObject(k);
										PostEntity bi3 = new PostEntity();
										bi3.setSortId(json3.getString("sortId"));
										bi3.setSuperCode(json2
												.getString("sortId"));
										bi3.setSortName(json3
												.getString("sortName"));
										bi3.setiGrade(json3.getInt("iGrade"));
										bis.add(bi3);
									}
								}

								entity.setList(list);
								posList.add(entity);
							}
							// Called once after all roots are added, since posList is filled
							// directly on the main thread.
							adapter.notifyDataSetChanged();

							if (bis.size() > 0) {
								final DatabaseService dbs = new DatabaseService(
										context);
								// The write runs off the main thread so saving the tree doesn't
								// stall the screen; jobSortVer is handed to savePos along with the
								// entries.
								new Thread() {
									public void run() {
										dbs.savePos(bis, jobSortVer);
									};
								}.start();

							}
						}
					} else {
						ToastDialog.showToast(context, obj.getString("msg"));
						loadData();
					}
				} else {
					ToastDialog.showToast(context,
							getString(R.string.app_get_fail));
					loadData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastDialog.showToast(context,
						getString(R.string.xml_parser_failed));
				// A parse error can strike after some roots were already added, so the partial
				// list is dropped before loadData appends the local data.
				posList.clear();
				loadData();
			}
		}
	}

	/**
	 * Appends to posList without clearing it; callers reach it with posList still empty or just
	 * cleared.
	 */
	private void loadData() {
		DatabaseService db = new DatabaseService(activity);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		for (int i = 0; i < rootList.size(); i++) {
			SearchPosEntity entity = new SearchPosEntity();

			entity.setName(rootList.get(i).getSortName());
			entity.setList(db.getChildJobList(rootList.get(i).getSortId()));
			posList.add(entity);
		}
		// Closes the database by file name once both kinds of query are done.
		db.closeDatabase("ningxia.db");

		adapter.notifyDataSetChanged();
	}

	private void initView() {
		if (task != null) {
			task.cancel(true);
		}
		task = new GetVersionTask();
		// The task's onPostExecute runs on the main thread after onCreate returns, so the adapter
		// and views found below are ready by then.
		task.execute();

		left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);

		hot_search_view = (ListView) findViewById(R.id.hot_search_view);
		adapter = new MyAdapter();
		hot_search_view.setAdapter(adapter);

		hot_search_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								SearchPostTwoActivity.class);
						// Passes the whole row entity, its child list included, to the next
						// screen.
						intent.putExtra("entity", posList.get(position));
						startActivity(intent);
					}
				});

		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);

		keyword_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only when a search was started; an empty keyword falls through to
				// default handling. Enter counts on key down only, as the key up comes here too.
				if ((actionId == EditorInfo.IME_ACTION_SEND
						|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (keyword_txt.getText().toString().trim().equals("")) {
						showToastMsg("请输入关键字");
					} else {
						Intent intent = new Intent(mContext, PosListActivity.class);
						intent.putExtra("keyword", keyword_txt.getText()
								.toString().trim());
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Same keyword check as the keyboard path in initView.
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			this.finish();
			break;
		case R.id.comm_top_bar_right_btn:
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
			} else {
				Intent intent = new Intent(mContext, PosListActivity.class);
	           intent.putExtra("keyword", keyword_txt.getText().toString()
						.trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each row shows the category name and all its children joined on one line.
	 */
	private class MyAdapter extends BaseAdapter {

		class ViewHolder {
			TextView root_text, father_text;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_resume_one, null);
				holder = new ViewHolder();
				holder.root_text = (TextView) convertView
						.findViewById(R.id.root_text);
				holder.father_text = (TextView) convertView
						.findViewById(R.id.father_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.root_text.setText(posList.get(position).getName());

			// Joins child names with separators. For A and B the builder holds "|  A  |  B  ", and
			// substring(2) leaves " A  |  B  "; a category with no children shows nothing.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < posList.get(position).getList().size(); i++) {
				sb.append("|  "
						+ posList.get(position).getList().get(i).getSortName()
						+ "  ");
			}
			String ss = sb.length() > 2 ? sb.toString().substring(2) : sb.toString();
			holder.father_text.setText(ss);
			return convertView;
		}
	}
}
