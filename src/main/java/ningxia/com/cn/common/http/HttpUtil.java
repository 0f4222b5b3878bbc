/*
 * Sends form-encoded POST requests and image downloads, returning the body as a UTF-8 string, or
 * the literal "0" on any I/O failure or non-200 status. All public post methods funnel into post.
 * The session variants share one static cookie, taken from the Set-Cookie header of a successful
 * reply and sent with every later session request. Every URL first passes through serverUrl, which
 * can send requests for the API and image hosts to another server set in a system property,
 * keeping the path.
 */
package ningxia.com.cn.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 访问服务器。设置了系统属性 jobsite.server（如 http://127.0.0.1:8089）时，
 * api.jobsite.example 与 img.jobsite.example 的请求都发到该地址，路径不变。
 * 请求失败或状态码不是 200 时返回 "0"。
 */
public class HttpUtil {

	/**
	 * Holds only the name=value part of the cookie and is shared by every session request in the
	 * process.
	 */
	private static String sessionCookie;

	public static String doPost(String url, List<NameValuePair> params, Context context) {
		return post(url, params, false);
	}

	/**
	 * 带会话的请求：保存服务器设置的 cookie，之后的请求再带回去
	 */
	public static String doPostWithSsion(String url, List<NameValuePair> params, Context context) {
		return post(url, params, true);
	}

	/**
	 * 企业端的请求，同样带会话
	 */
	public static String doPostEx(String url, List<NameValuePair> params, Context context) {
		return post(url, params, true);
	}

	/**
	 * 下载图片，失败返回 null
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(serverUrl(url)).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String serverUrl(String url) {
		String server = System.getProperty("jobsite.server");
		if (server == null || "".equals(server)) {
			return url;
		}
		// Only the scheme and host are replaced, so a request to the API host with path /user/x.do
		// goes to the configured base followed by /user/x.do. URLs on any other host match nothing
		// and are returned unchanged.
		return url.replaceFirst("^https?://(api|img)\\.jobsite\\.example", server);
	}

	private static String post(String url, List<NameValuePair> params, boolean session) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes before every pair except the first, giving a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty one, so the pair becomes "name=".
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Allows 10 seconds to connect and 20 seconds per read. A timeout is an IOException
			// and so yields "0".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (session && sessionCookie != null) {
				conn.setRequestProperty("Cookie", sessionCookie);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Checked before the cookie is read, so a failed reply never replaces the stored
			// session.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "0";
			}
			String cookie = conn.getHeaderField("Set-Cookie");
			if (session && cookie != null) {
				// Keeps the text before the first ";", dropping attributes such as path or expiry.
				sessionCookie = cookie.split(";")[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4 KB chunks until the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "0";
		} finally {
			if (conn != null) {
				// Runs on every return path, including the "0" returns.
				conn.disconnect();
			}
		}
	}
}
