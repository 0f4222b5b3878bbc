/*
 * Turns a work-years value from the server into display text; for example "3" gives "3年工作经验".
 */
package ningxia.com.cn.common.util;

public class CommonUtils {

	/**
	 * 工作年限：服务器给的是年数，空、"null"、"0" 为无工作经验
	 */
	public static String initWorkYearByUser(String workYear) {
		// The literal "null" is covered because org.json's optString returns it for a JSON null.
		if (workYear == null || "".equals(workYear) || "null".equals(workYear)
				|| "0".equals(workYear)) {
			return "无工作经验";
		}
		return workYear + "年工作经验";
	}
}
