/*
 * A serializable pair of a category name and its sub-categories, sent as the "entity" extra to the
 * second-level screen, which uses the name as its title and the list for its rows.
 */
package ningxia.com.cn.user.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个类别和它的下级类别
 */
public class SearchPosEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private List<PostEntity> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PostEntity> getList() {
		return list;
	}

	public void setList(List<PostEntity> list) {
		this.list = list;
	}
}
