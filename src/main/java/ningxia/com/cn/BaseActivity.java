/*
 * Gives every screen shared helpers: one progress dialog at a time, short toasts, and a parser
 * that accepts a server reply only when its code is 0. Screens call showProgressDialog before a
 * request, hideProgressDialog when it returns, then parseResult. Because parseResult already shows
 * the failure message, callers only need to test for null.
 */
package ningxia.com.cn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ningxia.com.cn.common.util.ToastDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类：加载框、提示信息
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * 没有设置点击事件的顶栏右侧按钮不显示
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass's onCreate has set the layout and wired its listeners, so a
		// right button left without a listener is hidden. Screens without this view are skipped.
		View right = findViewById(R.id.comm_top_bar_right_btn);
		if (right != null && !right.hasOnClickListeners()) {
			right.setVisibility(View.GONE);
		}
	}

	public void showProgressDialog(Context context, String msg) {
		// Dismissing first keeps only one dialog referenced, so a later hide always closes the one
		// on screen.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(context, null, msg);
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showToastMsg(String msg) {
		ToastDialog.showToast(this, msg);
	}

	/**
	 * 服务器的返回：code 为 0 时返回该对象；"0"（请求失败）、其他 code 或无法解析时提示原因，返回 null
	 */
	protected JSONObject parseResult(String result) {
		// HttpUtil returns the literal "0" on any network or status failure, so this is checked
		// before any JSON parsing.
		if ("0".equals(result)) {
			showToastMsg(getString(R.string.app_get_fail));
			return null;
		}
		try {
			JSONObject object = new JSONObject(result);
			// A reply without a "code" field throws here and ends in the parse-failure toast.
			if (object.getInt("code") == 0) {
				return object;
			}
			// A missing "msg" also throws and falls through to the parse-failure toast.
			showToastMsg(object.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			showToastMsg(getString(R.string.xml_parser_failed));
		}
		return null;
	}
}
