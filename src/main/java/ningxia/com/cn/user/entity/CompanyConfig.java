/*
 * A process-wide holder for the logged-in company's names and published positions, created on
 * first request. Nothing here sets the fields, so both names stay empty. The position list also
 * stays empty unless a caller adds to the list that is returned.
 */
package ningxia.com.cn.user.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录企业的信息。由企业登录填写，本程序没有企业登录，所以名称为空、没有已发布职位
 */
public class CompanyConfig {

	private static CompanyConfig instance;
	private String com_full_name = "";
	private String com_simple_name = "";
	private List<PostEntity> publishPostList = new ArrayList<PostEntity>();

	/**
	 * Synchronized so that two concurrent first calls cannot create two instances.
	 */
	public static synchronized CompanyConfig getInstance() {
		if (instance == null) {
			instance = new CompanyConfig();
		}
		return instance;
	}

	public String getCom_full_name() {
		return com_full_name;
	}

	public String getCom_simple_name() {
		return com_simple_name;
	}

	public List<PostEntity> getPublishPostList() {
		return publishPostList;
	}
}
