/*
 * Plain Gson-style holder; every value, including counts, coins and dates, is kept as text.
 */
package module.common.bean;

public class AchievmentBean {
	public String totalCount;
	public String myTotalCoins;
	public String coinMedal;
	public String success;
	public String id;
	public String level;
	public String name;
	public String nameEn;
	public String points;
	public String userId;
	public String recordDate;
	public String dateStr;
	public String increaseCoin;
}
