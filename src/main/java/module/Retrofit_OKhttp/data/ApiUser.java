/*
 * Gson model for the user-load and single-file image upload replies, holding a success string,
 * several status strings and the user object nested under data.
 */
package module.Retrofit_OKhttp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiUser {

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("schoolId")
    @Expose
    public String schoolId;
    /**
     * Reuses ApiLoadUser, the type the login call returns, so a loaded user has the same shape as
     * a login reply; it is null when the key is absent.
     */
    @SerializedName("data")
    @Expose
    public ApiLoadUser data;
    @SerializedName("imagepath")
    @Expose
    public String imagepath;
    @SerializedName("rvalue")
    @Expose
    public String rvalue;
    @SerializedName("info")
    @Expose
    public String info;

    /**
     * Accessors read and write the public fields directly, so both routes see the same values.
     */
    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public ApiLoadUser getData() {
        return data;
    }

    public void setData(ApiLoadUser data) {
        this.data = data;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getRvalue() {
        return rvalue;
    }

    public void setRvalue(String rvalue) {
        this.rvalue = rvalue;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Prints data through ApiLoadUser's own toString, or null when it is absent.
     */
    @Override
    public String toString() {
        return "ApiUser{" +
                "success='" + success + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", data=" + data +
                ", imagepath='" + imagepath + '\'' +
                ", rvalue='" + rvalue + '\'' +
                ", info='" + info + '\'' +
                '}';
    }

}
