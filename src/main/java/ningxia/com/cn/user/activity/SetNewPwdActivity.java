/*
 * Lets a user enter a new password for the "mobile" number passed in, and saves it with a session
 * request so the server sees the stored session cookie. The save button rejects blank input
 * locally. Otherwise ResetTask posts the mobile number and password, and only a reply with code 0
 * shows success, sets RESULT_OK and closes the screen. On failure the screen stays open after
 * parseResult shows the reason.
 */
package ningxia.com.cn.user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.BaseActivity;
import ningxia.com.cn.R;
import ningxia.com.cn.common.http.HttpUtil;
import ningxia.com.cn.common.util.ToastDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置新密码：在验证码已验证的会话中保存 "mobile" 的新密码，成功后返回 RESULT_OK
 */
public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		mContext = this;
		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		title.setText("设置新密码");
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// The text is trimmed only for this check; the untrimmed text is what gets sent, so "
			// ab " goes with its spaces.
			if ("".equals(password.getText().toString().trim())) {
				ToastDialog.showToast(mContext, "密码不能为空");
			} else {
				new ResetTask().execute();
			}
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}

	class ResetTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.jobsite.example/user/resetPassword.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", getIntent().getStringExtra("mobile")));
			// The field is read on the background thread at the moment of sending.
			param.add(new BasicNameValuePair("password", password.getText().toString()));
			return HttpUtil.doPostWithSsion(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			if (parseResult(result) != null) {
				ToastDialog.showToast(mContext, "密码设置成功");
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
