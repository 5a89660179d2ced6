/*
 * One textbook version; flag is the only int, and every other field is text.
 */
package module.common.bean;

public class VersionBean {
	public String id;
	public String name;
	public String description;
	public String isFree;
	public String displayname;
	public String unitno;
	public String remarks;
	public int flag;
}
