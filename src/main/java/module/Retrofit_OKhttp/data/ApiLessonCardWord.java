/*
 * Gson model of the lesson word list reply, holding three int counters, three string fields and a
 * list of word entries; each entry holds text, example and media path strings.
 */
package module.Retrofit_OKhttp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiLessonCardWord {

    /**
     * Primitive counters stay 0 when the key is missing or null, so an absent value cannot be told
     * apart from a real 0.
     */
    @SerializedName("newSeqNo")
    @Expose
    public int newSeqNo;
    @SerializedName("totalCount")
    @Expose
    public int totalCount;
    @SerializedName("seqNo")
    @Expose
    public int seqNo;
    /**
     * Kept as strings, so callers compare text, for example with equals, rather than test a
     * boolean.
     */
    @SerializedName("isChecked")
    @Expose
    public String isChecked;
    @SerializedName("unitWordtotal")
    @Expose
    public String unitWordtotal;
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("data")
    @Expose
    public ArrayList<Data> data;

    /**
     * String concatenation prints "null" for a reply without "data".
     */
    @Override
    public String toString() {
        return "ApiLessonCardWord{" +
                "newSeqNo=" + newSeqNo +
                ", totalCount=" + totalCount +
                ", seqNo=" + seqNo +
                ", isChecked='" + isChecked + '\'' +
                ", unitWordtotal='" + unitWordtotal + '\'' +
                ", success='" + success + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested so Gson can build entries without an enclosing instance; there is one element
     * per object in the data array, in reply order.
     */
    public static class Data {

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("meaning")
        @Expose
        public String meaning;
        @SerializedName("example")
        @Expose
        public String example;
        @SerializedName("exampleExplain")
        @Expose
        public String exampleExplain;
        @SerializedName("imagepath")
        @Expose
        public String imagepath;
        @SerializedName("audio")
        @Expose
        public String audio;

        /**
         * Quotes every field, so a missing value prints as 'null' rather than as empty.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", meaning='" + meaning + '\'' +
                    ", example='" + example + '\'' +
                    ", exampleExplain='" + exampleExplain + '\'' +
                    ", imagepath='" + imagepath + '\'' +
                    ", audio='" + audio + '\'' +
                    '}';
        }
    }
}
