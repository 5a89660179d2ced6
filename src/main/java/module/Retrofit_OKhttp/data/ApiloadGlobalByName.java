/*
 * Gson model for the global configuration lookup reply: a success string and a list of entries,
 * each pairing a name with a value plus further string fields.
 */
package module.Retrofit_OKhttp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiloadGlobalByName {

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("data")
    @Expose
    public ArrayList<Data> data;

    /**
     * Needs data to be non-null: data.toString() is called explicitly, so a reply without data
     * throws NullPointerException here instead of printing null.
     */
    @Override
    public String toString() {
        return "ApiloadGlobalByName{" +
                "data=" + data.toString() +
                ", success='" + success + '\'' +
                '}';
    }

    /**
     * One element per object in the data array; every field is a string and stays null when its
     * key is missing.
     */
    public static class Data {

        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("value")
        @Expose
        public String value;
        @SerializedName("remark")
        @Expose
        public String remark;
        @SerializedName("gkey")
        @Expose
        public String gkey;
        @SerializedName("engineUrl")
        @Expose
        public String engineUrl;
        @SerializedName("locationId")
        @Expose
        public String locationId;
        @SerializedName("userFrom")
        @Expose
        public String userFrom;

        /**
         * Quotes each field, so nulls show as 'null'.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", remark='" + remark + '\'' +
                    ", gkey='" + gkey + '\'' +
                    ", engineUrl='" + engineUrl + '\'' +
                    ", locationId='" + locationId + '\'' +
                    ", userFrom='" + userFrom + '\'' +
                    '}';
        }
    }
}
