package ningxia.com.cn.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.ServerTest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpUtilTest extends ServerTest {

	@Test
	public void statusOtherThan200GivesZeroAndANullValueGoesEmpty() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		assertEquals("0", HttpUtil.doPost("http://api.jobsite.example/no/such.do", params, null));
		params.add(new BasicNameValuePair("keyword", null));
		params.add(new BasicNameValuePair("expectCityId", "2901"));
		String result = HttpUtil.doPost("http://api.jobsite.example/search/searchResume.do", params, null);
		assertTrue(result, result.contains("孙涛"));
	}
}
