/*
 * Public String fields describing one download: unit, term and version ids and names, plus its
 * path and size.
 */
package module.user;

public class DownloadBean {
	public String unitid;
	public String unitNo;
	public String termId;
	public String termName;
	public String versionId;
	public String versionName;
	public String version;
	public String path;
	public String size;
}
