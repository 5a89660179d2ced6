/*
 * Serializable snapshot of a user's mission card, with progress counters, star and error totals
 * and dates kept as Strings.
 */
package module.common.bean;

import java.io.Serializable;
import java.util.List;

public class MissionUserCardByUserId implements Serializable {
	public String tempName;
	public String currentProgress;
	public String countNum;
	public String lessonNum;
	public String starNumTotal;
	public String overstockNum;
	public String currentMissionId;
	public String finishNum;
	public String planFinishDate;
	public String finishDate;
	public String cardName;
	public String cardStarNum;
	public String cardOrderNum;
	public String currentOrderNum;
	public String errorReviewNum;
	public String errorTaskNum;
	public String errorWordTotal;
	public String nowDate;
	public String openCourseDate;
	public String cardCountNum;
	/**
	 * Each element is a record_, which is itself Serializable, so serializing the card carries its
	 * records with it.
	 */
	public List<record_> records;
}
