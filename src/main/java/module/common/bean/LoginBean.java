/*
 * Serializable holder of a login result, kept entirely as Strings. It carries account and contact
 * details, session and licence fields, the success flag with its info text, and the user's
 * selected term, version and unit.
 */
package module.common.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
	public String id;
	public String userId;
	public String username;
	public String password;
	public String firstname;
	public String lastname;
	public String realName;
	public String email;
	public String birthday;
	public String phone;
	public String sex;
	public String description;
	public String imagepath;
	public String role;
	public String session;
	public String licenseKey;
	public String validityDays;
	public String countStudyTime;
	public String success;
	public String info;
	public String termId;
	public String versionId;
	public String unitId;
	public String unitName;
	public String versionName;
	public String termName;
	public String termCode;
	public String gradeCategory;
}
