/*
 * Holds one server configuration entry as key, name, value and engine URL strings behind setters
 * and getters; name has a setter here but no getter.
 */
package module.common.bean;

public class ServerInformationData {
	private String gkey, name, value, engineUrl;

	public String getGkey() {
		return gkey;
	}

	public void setGkey(String gkey) {
		this.gkey = gkey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEngineUrl() {
		return engineUrl;
	}

	public void setEngineUrl(String engineUrl) {
		this.engineUrl = engineUrl;
	}
}
