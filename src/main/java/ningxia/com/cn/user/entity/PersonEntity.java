/*
 * A plain data holder for one job seeker, filled through setters and read by CommUserAdapter to
 * build a list row. Every field is a string as received, so sex holds an id such as "1" or "2" and
 * work_year holds the raw count. Formatting happens where the values are shown, and fields never
 * set stay null.
 */
package ningxia.com.cn.user.entity;

/**
 * 人才库中的一个求职者
 */
public class PersonEntity {

	private String userId;
	private String sex;
	private String salary;
	private String userName;
	private String degree;
	/**
	 * The photo URL, which also serves as the key in the adapter's bitmap cache.
	 */
	private String userPhoto;
	private String userWantJob;
	private String cityName;
	private String work_year;
	private String self_desc;
	private String userLable;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserWantJob() {
		return userWantJob;
	}

	public void setUserWantJob(String userWantJob) {
		this.userWantJob = userWantJob;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getWork_year() {
		return work_year;
	}

	public void setWork_year(String work_year) {
		this.work_year = work_year;
	}

	public String getSelf_desc() {
		return self_desc;
	}

	public void setSelf_desc(String self_desc) {
		this.self_desc = self_desc;
	}

	public String getUserLable() {
		return userLable;
	}

	public void setUserLable(String userLable) {
		this.userLable = userLable;
	}
}
