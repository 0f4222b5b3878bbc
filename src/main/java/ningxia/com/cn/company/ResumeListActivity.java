/*
 * Shows a paged, pull-to-refresh list of resumes from a POST search, filtered by a job-intention
 * id or by a keyword from the launching intent. The first page loads on creation, a pull-down
 * reloads page 1, and scrolling onto the footer asks for the next page. Each load runs on a
 * background thread that sends one Message: what holds the row count (or -1 on failure) and arg1
 * holds the action (1 initial, 2 refresh, 3 load more). The main-thread handler then replaces or
 * appends rows and updates the footer, pageIndex, loading and curLvDataState.
 */
package ningxia.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ningxia.com.cn.AppManager;
import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.common.http.HttpUtil;
import ningxia.com.cn.common.util.CommonUtils;
import ningxia.com.cn.common.util.SharedPreferencesKeeper;
import ningxia.com.cn.common.view.PullToRefreshListView;
import ningxia.com.cn.company.adapter.CommUserAdapter;
import ningxia.com.cn.user.entity.CompanyConfig;
import ningxia.com.cn.user.entity.PersonEntity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业端人才库简历列表
 */
public class ResumeListActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

	private CompanyConfig config;
	private List<PersonEntity> personList = new ArrayList<PersonEntity>();
	private CommUserAdapter adapter;
	private PullToRefreshListView list;
	/**
	 * 1-based page sent as pageNo; a load-more raises it first, and it is rolled back when that
	 * load fails or the device is offline.
	 */
	private int pageIndex = 1;
	/**
	 * Set while a request is in flight so onScrollStateChanged does not start a second load-more
	 * on top of it.
	 */
	private boolean loading = false;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view;
	/**
	 * Footer state: 5 means more can be loaded or a failed load can be retried, 4 means everything
	 * is loaded, 6 means no data; only 5 lets a scroll onto the footer start a load.
	 */
	private int curLvDataState;
	private Context context;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	/**
	 * An empty keyword or postTypeId means no filter; loadNetData sends only the non-empty ones.
	 */
	private String keyword = "";
	private String postTypeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list_ui);
		initViews();
		// Must be set before initData, because the loading thread reads the company names from
		// config.
		config = CompanyConfig.getInstance();
		initData();
	}

	private void initViews() {
		context = this;
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		list = (PullToRefreshListView) findViewById(R.id.resume_list);
		initPullToRefreshListView();
	}

	public void initPullToRefreshListView() {
		footer_view = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view.findViewById(R.id.listview_foot_progress);
		// This footer view is compared against in onItemClick and onScrollStateChanged to ignore
		// taps on it and to detect that the list was scrolled to its end.
		list.addFooterView(footer_view);
		list.setOnRefreshListener(this);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(itemClickListener);
		// The adapter is built on personList itself, so the handler changes rows by editing
		// personList and calling notifyDataSetChanged.
		adapter = new CommUserAdapter(personList, context, 1);
		list.setAdapter(adapter);
	}

	private void initData() {
		try {
			// A postTypeId extra wins; keyword is read only when postTypeId is absent, so a
			// category launch shows postTyName as the title and a keyword launch shows the
			// keyword.
			if(getIntent().getExtras()!=null){
				postTypeId = getIntent().getStringExtra("postTypeId");
				if(postTypeId==null){
					postTypeId ="";
					keyword =getIntent().getStringExtra("keyword");
				}
			}
		} catch (Exception e) {
			keyword ="";
		}
		
		if(!postTypeId.equals("")){
			comm_top_bar_mid_text.setText(getIntent().getStringExtra("postTyName"));
		}else{
			comm_top_bar_mid_text.setText(keyword);
		}
		
		loadNetData(pageIndex, handler, 1);
	}

	public void loadNetData(final int index, final Handler handler,final int listview_action) {
		// When offline, the footer shows the retry state, an open refresh header is closed, and
		// the page rolled back by one but never below 1, so an offline initial load or refresh
		// stays on page 1.
		if (!AppManager.isNetworkConnected(context)) {
			curLvDataState = 5;
			footer_textview.setText("网络无连接");
			loading = false;
			if (listview_action == 2) {
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				list.setSelection(0);
			}
			if (--pageIndex < 1) {
				pageIndex = 1;
			}
		} else {
			new Thread() {
				public void run() {
					 loading = true;
					Message message = handler.obtainMessage();
					try {
						//搜索简历列表
						String url = "http://api.jobsite.example/search/searchResume.do";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Filters go out only when set, so a keyword search never sends
						// jobIntentionId and vice versa.
						if(!"".equals(keyword)){
							params.add(new BasicNameValuePair("keyword", keyword));
						}
						if(!postTypeId.equals("")){
							params.add(new BasicNameValuePair("jobIntentionId", postTypeId));
						}
						params.add(new BasicNameValuePair("expectCityId","2900"));
						params.add(new BasicNameValuePair("companyName", config.getCom_full_name()));
						params.add(new BasicNameValuePair("companyShortName", config.getCom_simple_name()));
						
						params.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
						// pageNo comes from the pageIndex field; pageSize 10 matches the handler,
						// which treats fewer than 10 rows as the last page.
						params.add(new BasicNameValuePair("pageNo", pageIndex + ""));
						params.add(new BasicNameValuePair("pageSize", "10"));
						String result = HttpUtil.doPostEx(url, params, context);
						ArrayList<PersonEntity> temp = new ArrayList<PersonEntity>();
						// A result of "0" from doPostEx is treated as a transport failure and
						// reported with the http_exception_error string.
						if (!result.equals("0")) {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										PersonEntity entity = new PersonEntity();
										entity.setUserId(obj.getString("userId"));
										entity.setSex(obj.getString("userSexId"));
										entity.setSalary(obj.getString("expectSalary"));
										entity.setUserName(obj.getString("userName"));
										entity.setDegree(obj.getString("degreeName"));
										// The photo field is relative and is prefixed with the
										// image host.
										entity.setUserPhoto("http://img.jobsite.example/"+obj.getString("userPhoto"));
										entity.setUserWantJob(obj.getString("jobIntentionName"));
										entity.setCityName(obj.getString("cityName"));
										entity.setWork_year(CommonUtils.initWorkYearByUser(obj.getString("userWorkYear")));
										entity.setSelf_desc(obj.getString("highLightDes"));
										entity.setUserLable(obj.getString("selfLable"));
										temp.add(entity);
									}
									// what carries the row count, so an empty data array arrives
									// as 0 and the handler shows "no data" or "all loaded".
									message.what = temp.size();
									message.obj = temp;
								} else {
									message.what = temp.size();
									message.obj = temp;
								}
							} else {
								message.what = -1;
								message.obj = jsonObject.getString("msg");
							}
						} else {
							message.what = -1;
							message.obj = getString(R.string.http_exception_error);
						}
					} catch (Exception e) {
						// Any exception, such as a missing JSON field, becomes -1 with the
						// exception object, whose toString the handler shows in the footer.
						message.what = -1;
						message.obj = e;
					} finally {
						// Sent in finally so every load produces exactly one message and the
						// handler always clears loading.
						message.arg1 = listview_action;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}
	

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

			// Position 0 is skipped and rows are read at position - 1, so list positions run one
			// ahead of personList; taps on the footer are ignored too.
			if (position != 0 && view != footer_view) {
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("userId", personList.get(position - 1).getUserId());
				intent.putExtra("userName", personList.get(position - 1).getUserName());
				// 使用第一个已发布职位
				if(CompanyConfig.getInstance().getPublishPostList()!=null&&CompanyConfig.getInstance().getPublishPostList().size()>0){
					intent.putExtra("posId", CompanyConfig.getInstance().getPublishPostList().get(0).getPosId());
				}
				startActivity(intent);
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwarded so the PullToRefreshListView can track its pull header while this activity
		// also listens to scrolling.
		list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		list.onScrollStateChanged(view, scrollState);
		// With no rows there is nothing to page, so no load-more starts.
		if (personList.size() == 0)
			return;
		boolean scrollEnd = false;
		try {
			// The list counts as scrolled to the end when the footer holds the last visible
			// position; if the position lookup throws, it is treated as not at the end.
			if (view.getPositionForView(footer_view) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		// Example: page 1 returns 10 rows, so the state is 5; scrolling onto the footer raises
		// pageIndex to 2 and loads with action 3. If page 2 returns 4 rows, the state becomes 4
		// and no more loads start.
		if (scrollEnd && curLvDataState == 5 && !loading) {
			loading = true;
			list.setTag(7);
			//上啦状态下更改footer view
			footer_textview.setText("载入中...");
			footer_progressbar.setVisibility(View.VISIBLE);
			pageIndex++;
			loadNetData(pageIndex, handler, 3);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Actions 1 and 2 replace the rows and action 3 appends them.
			if (msg.what > 0) {
				List<PersonEntity> temp = (List<PersonEntity>) msg.obj;
				switch (msg.arg1) {
				case 1:
				case 2:
					personList.clear();
					personList.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				case 3:
					personList.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				}
				// A page of fewer than 10 rows is the last one.
				if (temp.size() < 10) {
					curLvDataState = 4;
					footer_textview.setText("已全部加载");
				} else if (temp.size() == 10) {
					curLvDataState = 5;
					footer_textview.setText("加载更多");
				}
			} else if (msg.what == -1) {
				curLvDataState = 5;
				footer_textview.setText(msg.obj.toString());
				if (msg.arg1 == 3)
					pageIndex--;
			} else if (msg.what == 0) {
				// An empty first page clears the list and shows "no data"; an empty later page
				// only marks the list fully loaded.
				if (pageIndex == 1) {
					personList.clear();
					adapter.notifyDataSetChanged();
					curLvDataState = 6;
					footer_textview.setText("暂无数据");
				} else {
					curLvDataState = 4;
					footer_textview.setText("已全部加载");
				}
			}
			footer_progressbar.setVisibility(View.GONE);
			// Only a pull-down refresh has a header to close; it is scrolled back to the top.
			if (msg.arg1 == 2) {
				list.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				list.setSelection(0);
			}
			loading = false;
		}
	};

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes an empty result take the "no data" branch in the handler.
		pageIndex = 1;
		loadNetData(pageIndex, handler, 2);
	}
	

}
