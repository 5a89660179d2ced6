/*
 * One missed word with its meaning, small image, term name, skill and status strings.
 */
package module.common.bean;

public class Wrongword {
	public String id;
	public String name;
	public String meaning;
	public String imageSmall;
	public String termName;
	public String skilled;
	public String status;
	public String type;
}
