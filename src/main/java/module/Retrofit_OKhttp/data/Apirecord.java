/*
 * Gson model for one element of the record array inside the mission-card reply, which Gson reads
 * into Data's Apirecord list. Every field is a String, and every field has a plain getter and
 * setter pair alongside public access, so both routes read and write the same value. Nothing here
 * parses, validates or derives anything: numbers, flags and dates keep the exact text the server
 * sent, and a missing key leaves its field null.
 */
package module.Retrofit_OKhttp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson matches fields by their SerializedName keys, so neither declaration order nor accessor
 * order affects parsing.
 */
public class Apirecord {
    /**
     * updateTime and createTime are raw strings, and comparing them as text orders them correctly
     * only if the server uses one fixed, zero-padded format.
     */
    @SerializedName("updateTime")
    @Expose
    public String updateTime;
    /**
     * Order numbers are text, so sort them after parsing: as strings, "10" comes before "9".
     */
    @SerializedName("orderNum")
    @Expose
    public String orderNum;
    @SerializedName("unitName")
    @Expose
    public String unitName;
    /**
     * versionId and versionName arrive as separate keys, and nothing here keeps them consistent
     * with each other.
     */
    @SerializedName("versionId")
    @Expose
    public String versionId;
    @SerializedName("versionName")
    @Expose
    public String versionName;
    /**
     * termId, termName and termEnName likewise stay independent strings.
     */
    @SerializedName("termId")
    @Expose
    public String termId;
    @SerializedName("termName")
    @Expose
    public String termName;
    @SerializedName("termEnName")
    @Expose
    public String termEnName;
    @SerializedName("typeName")
    @Expose
    public String typeName;
    @SerializedName("userId")
    @Expose
    public String userId;
    /**
     * unitIdGroup is a single string, and any splitting into individual unit ids is left to
     * callers.
     */
    @SerializedName("unitIdGroup")
    @Expose
    public String unitIdGroup;
    /**
     * isFinish is text, not a boolean, so a test must compare against the exact value the server
     * sends.
     */
    @SerializedName("isFinish")
    @Expose
    public String isFinish;
    @SerializedName("progress")
    @Expose
    public String progress;
    /**
     * starNum and starNumTotal are separate strings, so a ratio such as 3 of 5 needs both parsed;
     * a null in either makes Integer.parseInt throw.
     */
    @SerializedName("starNum")
    @Expose
    public String starNum;
    @SerializedName("starNumTotal")
    @Expose
    public String starNumTotal;
    /**
     * Held as text, so parse it before any date arithmetic.
     */
    @SerializedName("finishDate")
    @Expose
    public String finishDate;
    @SerializedName("days")
    @Expose
    public String days;
    @SerializedName("currentMissionOrderNum")
    @Expose
    public String currentMissionOrderNum;
    /**
     * Kept as sent, so parse it before comparing, since text order differs from numeric order.
     */
    @SerializedName("accuracy")
    @Expose
    public String accuracy;
    @SerializedName("moduleType")
    @Expose
    public String moduleType;
    @SerializedName("pushRecordId")
    @Expose
    public String pushRecordId;
    @SerializedName("lisExamId")
    @Expose
    public String lisExamId;
    /**
     * Another string flag, so compare its text rather than treating it as a boolean.
     */
    @SerializedName("islookanswer")
    @Expose
    public String islookanswer;
    /**
     * lessonNo and lessonNum are distinct keys with distinct fields, and mixing them up silently
     * reads the wrong value.
     */
    @SerializedName("lessonNo")
    @Expose
    public String lessonNo;
    @SerializedName("lessonNum")
    @Expose
    public String lessonNum;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("category")
    @Expose
    public String category;
    @SerializedName("unitId")
    @Expose
    public String unitId;
    /**
     * tempId, like every id here, stays a String so leading zeros survive.
     */
    @SerializedName("tempId")
    @Expose
    public String tempId;
    @SerializedName("planCount")
    @Expose
    public String planCount;
    @SerializedName("createTime")
    @Expose
    public String createTime;

    @SerializedName("id")
    @Expose
    public String id;
    /**
     * Accessors neither copy nor check anything: a setter accepts null, and a getter returns
     * exactly the stored reference.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * planCount is text, so parse it before arithmetic; a missing value gives null.
     */
    public String getPlanCount() {
        return planCount;
    }

    public void setPlanCount(String planCount) {
        this.planCount = planCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getTermEnName() {
        return termEnName;
    }

    public void setTermEnName(String termEnName) {
        this.termEnName = termEnName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnitIdGroup() {
        return unitIdGroup;
    }

    public void setUnitIdGroup(String unitIdGroup) {
        this.unitIdGroup = unitIdGroup;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStarNum() {
        return starNum;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public String getStarNumTotal() {
        return starNumTotal;
    }

    public void setStarNumTotal(String starNumTotal) {
        this.starNumTotal = starNumTotal;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * Separate from Data's currentOrderNum: the two come from different keys in different objects.
     */
    public String getCurrentMissionOrderNum() {
        return currentMissionOrderNum;
    }

    public void setCurrentMissionOrderNum(String currentMissionOrderNum) {
        this.currentMissionOrderNum = currentMissionOrderNum;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getPushRecordId() {
        return pushRecordId;
    }

    public void setPushRecordId(String pushRecordId) {
        this.pushRecordId = pushRecordId;
    }

    public String getLisExamId() {
        return lisExamId;
    }

    public void setLisExamId(String lisExamId) {
        this.lisExamId = lisExamId;
    }

    public String getIslookanswer() {
        return islookanswer;
    }

    public void setIslookanswer(String islookanswer) {
        this.islookanswer = islookanswer;
    }

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(String lessonNum) {
        this.lessonNum = lessonNum;
    }


}
