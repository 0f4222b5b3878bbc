/*
 * Lets a user prove ownership of a mobile number by SMS code before choosing a new password. The
 * number arrives prefilled from the caller's "mobile" extra. getCodeTask asks the server to send a
 * code and, on success, disables the code button and starts recordTime, whose timer thread reports
 * the seconds left through countDownHandler on the main thread. SaveTask checks the number and
 * code with the server and opens SetNewPwdActivity; when that screen reports RESULT_OK, this one
 * passes RESULT_OK back to its own caller and closes. For both requests a reply of "0" from
 * HttpUtil is handled as a failed request, and anything else as JSON with code and msg.
 */
package ningxia.com.cn.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.common.http.HttpUtil;
import ningxia.com.cn.common.util.ToastDialog;
import ningxia.com.cn.common.view.AutoClearEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private EditText register_code;
	private AutoClearEditText userName;
	private TextView btn_get_code;
	private Button save;
	/**
	 * Request code for the SetNewPwdActivity launch; onActivityResult only reacts to results
	 * carrying it.
	 */
	private final int REQUST_SET_PWD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_retrieve_pwd);
		mContext = this;
		initView();

	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		title.setText("找回密码");

		userName = (AutoClearEditText) findViewById(R.id.username);
		register_code = (EditText) findViewById(R.id.register_code);
		btn_get_code = (TextView) findViewById(R.id.btn_get_code);

		save = (Button) findViewById(R.id.save);

		userName.setText(getIntent().getStringExtra("mobile"));

		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code: {
			new getCodeTask().execute();

			break;
		}
		case R.id.save: {
			// A field of spaces only counts as empty.
			if ("".equals(userName.getText().toString().trim())) {
				ToastDialog.showToast(mContext, "手机号不能为空");
				break;
			}
			if ("".equals(register_code.getText().toString().trim())) {
				ToastDialog.showToast(mContext, "验证码不能为空");
				break;
			}
			new SaveTask().execute();
			break;
		}
		case R.id.comm_top_bar_left_btn:
			this.finish();
			break;
		}

	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views although the messages come from the Timer thread. arg1 holds the seconds left: 45
	 * shows "45s后重试", and 0 restores the label and re-enables the button that getCodeTask
	 * disabled.
	 */
	Handler countDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				btn_get_code.setText("获取验证码");
				btn_get_code.setEnabled(true);
			} else {
				btn_get_code.setText(String.valueOf(msg.arg1) + "s后重试");
			}
		}
	};

	/**
	 * Created by the first countdown and reused by later ones; stays null if no code was ever
	 * sent, hence the null check in onDestroy.
	 */
	private Timer timer;

	/**
	 * The countdown starts immediately and ticks once per second. The first run sends 59 and the
	 * run at 59 s sends 0. The next run takes in to -1 and cancels only its own task, as a new
	 * countdown may already run on the same timer. The timer is cancelled when the screen is
	 * destroyed.
	 */
	private void recordTime() {
		if (timer == null)
			timer = new Timer();
		final TimerTask tt = new TimerTask() {
			private int in = 60;// 59秒

			@Override
			public void run() {
				in--;
				if (in < 0) {
					cancel();
				} else {
					// what is 0 and arg2 is unused; the handler reads only arg1.
					countDownHandler.obtainMessage(0, in, 0).sendToTarget();
				}
			}
		};
		timer.schedule(tt, 0, 1000);
	}

	class getCodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.jobsite.example/message/sendPasswordMessage.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", userName.getText()
					.toString().trim()));
			return HttpUtil.doPostWithSsion(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			// A plain "0" string is the failure reply; any other text must parse as JSON, or the
			// catch shows the parse-failure toast.
			if (!result.equals("0")) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						showToastMsg("验证码已发送到您的手机");
						// Disabled here and re-enabled only when the countdown posts 0, so a new
						// code can't be requested for about a minute.
						btn_get_code.setEnabled(false);
						recordTime();
					} else {
						ToastDialog.showToast(mContext, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(mContext, getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(mContext, getString(R.string.app_get_fail));
			}

		}

	}

	/**
	 * Sends the mobile trimmed, as when requesting the code, along with the trimmed
	 * securityCode. Code 0 opens the new-password screen for that mobile.
	 */
	class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.jobsite.example/user/checkPassword.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", userName.getText()
					.toString().trim()));
			param.add(new BasicNameValuePair("securityCode", register_code
					.getText().toString().trim()));
			return HttpUtil.doPostWithSsion(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"0".equals(result)) {

				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						Intent intent = new Intent(mContext,
								SetNewPwdActivity.class);
						intent.putExtra("mobile", userName.getText().toString().trim());
						// Started for a result so that a successful reset can also close this
						// screen.
						startActivityForResult(intent, REQUST_SET_PWD);
					} else {
						ToastDialog.showToast(mContext,
								object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(mContext,
							getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog
						.showToast(mContext, getString(R.string.app_get_fail));
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed reset leaves this screen open so the user can retry with the same
		// code or a new one.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUST_SET_PWD) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
