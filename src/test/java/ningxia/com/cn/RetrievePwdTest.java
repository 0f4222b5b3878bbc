package ningxia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ningxia.com.cn.user.activity.RetrievePwdActivity;
import ningxia.com.cn.user.activity.SetNewPwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RetrievePwdTest extends ServerTest {

	private RetrievePwdActivity screen;
	private EditText mobile;
	private EditText code;
	private TextView getCode;

	private void openScreen() {
		screen = open(RetrievePwdActivity.class, new Intent());
		mobile = (EditText) screen.findViewById(R.id.username);
		code = (EditText) screen.findViewById(R.id.register_code);
		getCode = (TextView) screen.findViewById(R.id.btn_get_code);
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeFromSmsLeadsToNewPasswordWithTrimmedMobile() throws Exception {
		openScreen();
		mobile.setText("13800000001 ");
		PrintStream console = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			getCode.performClick();
			waitForToast("验证码已发送到您的手机");
		} finally {
			System.setOut(console);
		}
		assertFalse(getCode.isEnabled());
		waitUntil(() -> getCode.getText().toString().endsWith("s后重试"));
		Matcher sent = Pattern.compile("13800000001: .*(\\d{6})").matcher(sms.toString("UTF-8"));
		assertTrue(sent.find());

		code.setText(sent.group(1));
		screen.findViewById(R.id.save).performClick();
		waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SetNewPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("mobile"));

		SetNewPwdActivity setPwd = open(SetNewPwdActivity.class, next);
		setPwd.findViewById(R.id.save).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) setPwd.findViewById(R.id.password)).setText("newpass");
		setPwd.findViewById(R.id.save).performClick();
		waitUntil(setPwd::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
		assertEquals("newpass", server.users.get("13800000001"));

		shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void emptyFieldsUnknownMobileAndWrongCodeAreRefused() throws Exception {
		openScreen();
		mobile.setText("  ");
		screen.findViewById(R.id.save).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		mobile.setText("13900000000");
		code.setText(" ");
		screen.findViewById(R.id.save).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		getCode.performClick();
		waitForToast("该手机号未注册");
		assertTrue(getCode.isEnabled());
		code.setText("000000");
		screen.findViewById(R.id.save).performClick();
		waitForToast("验证码错误");
	}

	@Test
	public void clearIconShowsWithTextAndEmptiesTheField() throws Exception {
		openScreen();
		assertEquals(null, mobile.getCompoundDrawables()[2]);
		mobile.setText("138");
		assertTrue(mobile.getCompoundDrawables()[2] != null);
		waitUntil(() -> mobile.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		mobile.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mobile.getWidth() - 2, 5, 0));
		assertEquals("", mobile.getText().toString());
		assertEquals(null, mobile.getCompoundDrawables()[2]);
	}
}
