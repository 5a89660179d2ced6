/*
 * Public String fields recording a user's time in a module, with times and duration kept as
 * strings.
 */
package module.user;

public class ModuleTime {
	public String userId;
	public String moduleId;
	public String unitId;
	public String serverStartTime;
	public String endTime;
	public String duration;
	public String appVersion;
	public String state;
}
