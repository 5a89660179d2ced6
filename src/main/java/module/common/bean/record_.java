/*
 * Serializable entry in a mission card's records list, with every field a String. It holds the
 * entry's place in a textbook (version, term, unit), its plan and order numbers, finish and lock
 * flags, progress, stars, accuracy and answer-viewing flag.
 */
package module.common.bean;

import java.io.Serializable;

public class record_ implements Serializable {
	public String id;
	public String tempId;
	public String name;
	public String days;
	public String type;
	public String category;
	public String versionId;
	public String termId;
	public String unitId;
	public String planCount;
	public String createTime;
	public String updateTime;
	public String orderNum;
	public String unitName;
	public String versionName;
	public String termName;
	public String termEnName;
	public String typeName;
	public String userId;
	public String unitIdGroup;
	public String isFinish;
	public String isLock;
	public String progress;
	public String starNum;
	public String accuracy;
	public String moduleType;
	public String pushRecordId;
	public String lisExamId;
	public String islookanswer;
	public String lessonNum;
	public String lessonNo;
	public String currentMissionOrderNum;
	public String starNumTotal;
}
