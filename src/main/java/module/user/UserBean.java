/*
 * Public String fields for a user answer: success, info and image path.
 */
package module.user;

public class UserBean {
	public String success;
	public String info;
	public String imagepath;
}
