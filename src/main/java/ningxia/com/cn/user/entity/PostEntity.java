/*
 * A serializable record for one job category node, written to and read from the local category
 * table and passed between screens inside SearchPosEntity. superCode links a child to its parent's
 * sortId, and an iGrade of 0 marks the top level.
 */
package ningxia.com.cn.user.entity;

import java.io.Serializable;

/**
 * 职位类别（sortId、sortName、上级 superCode、级别 iGrade），企业发布的职位为 posId
 */
public class PostEntity implements Serializable {

	/**
	 * Fixed, so serialized copies remain readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String sortId;
	private String sortName;
	private String superCode;
	private int iGrade;
	private String posId;

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSuperCode() {
		return superCode;
	}

	public void setSuperCode(String superCode) {
		this.superCode = superCode;
	}

	public int getiGrade() {
		return iGrade;
	}

	public void setiGrade(int iGrade) {
		this.iGrade = iGrade;
	}

	public String getPosId() {
		return posId;
	}
}
