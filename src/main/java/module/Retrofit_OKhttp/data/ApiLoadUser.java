/*
 * Gson fills these public String fields by matching JSON key names; a key missing from the reply
 * leaves its field null.
 */
package module.Retrofit_OKhttp.data;

/** The user keys of a login/loadUser reply (Gson model). */
public class ApiLoadUser {
    public String id;
    public String userId;
    public String username;
    public String realName;
    public String phone;
    public String role;
    public String imagepath;
    public String email;
    public String birthday;
    public String sex;
    public String description;
    public String licenseKey;
    public String validityDays;
    public String countStudyTime;
}
