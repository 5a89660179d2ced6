/*
 * Gson model shared by two endpoints, the mission-card lookup and the card-info list, so both
 * replies are read into one shape: a success string plus one Data object. Data holds every
 * counter, order number and date as a String, and its record key fills a list of Apirecord rows.
 * Callers read values through the public fields or the matching getters, which return the same
 * references. Callers must also parse numbers themselves: Integer.parseInt("12") gives 12, but a
 * missing key leaves null, and parseInt(null) throws NumberFormatException.
 */
package module.Retrofit_OKhttp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiMissionUserCardByUserId {
    /**
     * Stays null when the reply has no data key, so check getData() before reading any of its
     * fields.
     */
    @SerializedName("data")
    @Expose
    public Data data;
    @SerializedName("success")
    @Expose
    public String success;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * success is text, not a boolean, and the values it can take are decided by the server.
     */
    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Data defines no toString, so this prints the nested object in Object's class-name-and-hash
     * form, or null when it is absent.
     */
    @Override
    public String toString() {
        return "ApiMissionUserCardByUserId{" +
                "data=" + data +
                ", success='" + success + '\'' +
                '}';
    }

    /**
     * Static nested so Gson can instantiate it directly; a key missing from the reply leaves the
     * matching field null.
     */
    public static class Data {

        /**
         * Error counts arrive as strings, so "0" and a missing key are different values here, one
         * being text and the other null.
         */
        @SerializedName("errorReviewNum")
        @Expose
        public String errorReviewNum;
        @SerializedName("errorTaskNum")
        @Expose
        public String errorTaskNum;
        @SerializedName("errorWordTotal")
        @Expose
        public String errorWordTotal;
        /**
         * Dates are stored unparsed, in whatever format the server sends, so any comparison or
         * formatting happens in callers.
         */
        @SerializedName("openCourseDate")
        @Expose
        public String openCourseDate;
        @SerializedName("cardCountNum")
        @Expose
        public String cardCountNum;
        @SerializedName("lessonNum")
        @Expose
        public String lessonNum;
        @SerializedName("nowDate")
        @Expose
        public String nowDate;
        @SerializedName("cardName")
        @Expose
        public String cardName;
        @SerializedName("cardStarNum")
        @Expose
        public String cardStarNum;
        /**
         * cardOrderNum and currentOrderNum are separate keys, and both are strings, so compare
         * them only after parsing: as text, "10" sorts before "9".
         */
        @SerializedName("cardOrderNum")
        @Expose
        public String cardOrderNum;
        @SerializedName("currentOrderNum")
        @Expose
        public String currentOrderNum;
        @SerializedName("finishDate")
        @Expose
        public String finishDate;
        @SerializedName("planFinishDate")
        @Expose
        public String planFinishDate;
        @SerializedName("finishNum")
        @Expose
        public String finishNum;
        /**
         * Keeping the id as a String preserves leading zeros and values beyond the int range.
         */
        @SerializedName("currentMissionId")
        @Expose
        public String currentMissionId;
        @SerializedName("overstockNum")
        @Expose
        public String overstockNum;
        @SerializedName("starNumTotal")
        @Expose
        public String starNumTotal;
        @SerializedName("countNum")
        @Expose
        public String countNum;
        /**
         * Held as text like the other counters, so parse it before doing arithmetic.
         */
        @SerializedName("currentProgress")
        @Expose
        public String currentProgress;
        @SerializedName("tempName")
        @Expose
        public String tempName;

        /**
         * Filled from the record key, not from a key named Apirecord, and left null rather than
         * empty when the reply has no record array.
         */
        @SerializedName("record")
        @Expose
        private ArrayList<Apirecord> Apirecord = null;

        /**
         * Each accessor only reads or writes its field, with no copying, parsing or null checks.
         */
        public String getTempName() {
            return tempName;
        }

        public void setTempName(String tempName) {
            this.tempName = tempName;
        }

        public String getCurrentProgress() {
            return currentProgress;
        }

        public void setCurrentProgress(String currentProgress) {
            this.currentProgress = currentProgress;
        }

        public String getCountNum() {
            return countNum;
        }

        public void setCountNum(String countNum) {
            this.countNum = countNum;
        }

        public String getStarNumTotal() {
            return starNumTotal;
        }

        public void setStarNumTotal(String starNumTotal) {
            this.starNumTotal = starNumTotal;
        }

        public String getOverstockNum() {
            return overstockNum;
        }

        public void setOverstockNum(String overstockNum) {
            this.overstockNum = overstockNum;
        }

        public String getCurrentMissionId() {
            return currentMissionId;
        }

        public void setCurrentMissionId(String currentMissionId) {
            this.currentMissionId = currentMissionId;
        }

        public String getFinishNum() {
            return finishNum;
        }

        public void setFinishNum(String finishNum) {
            this.finishNum = finishNum;
        }

        public String getPlanFinishDate() {
            return planFinishDate;
        }

        public void setPlanFinishDate(String planFinishDate) {
            this.planFinishDate = planFinishDate;
        }

        public String getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(String finishDate) {
            this.finishDate = finishDate;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardStarNum() {
            return cardStarNum;
        }

        public void setCardStarNum(String cardStarNum) {
            this.cardStarNum = cardStarNum;
        }

        public String getCardOrderNum() {
            return cardOrderNum;
        }

        public void setCardOrderNum(String cardOrderNum) {
            this.cardOrderNum = cardOrderNum;
        }

        public String getCurrentOrderNum() {
            return currentOrderNum;
        }

        public void setCurrentOrderNum(String currentOrderNum) {
            this.currentOrderNum = currentOrderNum;
        }

        public String getLessonNum() {
            return lessonNum;
        }

        public void setLessonNum(String lessonNum) {
            this.lessonNum = lessonNum;
        }

        public String getNowDate() {
            return nowDate;
        }

        public void setNowDate(String nowDate) {
            this.nowDate = nowDate;
        }

        public String getErrorReviewNum() {
            return errorReviewNum;
        }

        public void setErrorReviewNum(String errorReviewNum) {
            this.errorReviewNum = errorReviewNum;
        }

        public String getErrorTaskNum() {
            return errorTaskNum;
        }

        public void setErrorTaskNum(String errorTaskNum) {
            this.errorTaskNum = errorTaskNum;
        }

        public String getErrorWordTotal() {
            return errorWordTotal;
        }

        public void setErrorWordTotal(String errorWordTotal) {
            this.errorWordTotal = errorWordTotal;
        }

        public String getOpenCourseDate() {
            return openCourseDate;
        }

        public void setOpenCourseDate(String openCourseDate) {
            this.openCourseDate = openCourseDate;
        }


        public String getCardCountNum() {
            return cardCountNum;
        }

        public void setCardCountNum(String cardCountNum) {
            this.cardCountNum = cardCountNum;
        }

        /**
         * Returns the live list, so changes made by the caller show in this object. The element
         * type is spelled fully qualified, which reads unambiguously next to the field of the same
         * name.
         */
        public ArrayList<module.Retrofit_OKhttp.data.Apirecord> getApirecord() {
            return Apirecord;
        }

        public void setApirecord(ArrayList<module.Retrofit_OKhttp.data.Apirecord> Apirecord) {
            this.Apirecord = Apirecord;
        }
    }
}
