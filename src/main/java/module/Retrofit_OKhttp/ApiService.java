/*
 * Declares HTTP endpoints as a Retrofit interface: each method describes one request and returns a
 * Call that sends nothing until the caller runs execute() or enqueue(). Login and the global
 * configuration lookup take no session, while every other call needs a session string, which is
 * sent as the Cookie header. Replies are converted into the models in the data package, and one
 * model serves two mission-card endpoints.
 */
package module.Retrofit_OKhttp;

import java.util.Map;

import module.Retrofit_OKhttp.data.ApiLessonCardWord;
import module.Retrofit_OKhttp.data.ApiLoadUser;
import module.Retrofit_OKhttp.data.ApiMissionUserCardByUserId;
import module.Retrofit_OKhttp.data.ApiUser;
import module.Retrofit_OKhttp.data.ApiloadGlobalByName;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL and keeps its
 * last path segment only if that URL ends with a slash.
 */
public interface ApiService {
    /**
     * 請求登入
     */
    @FormUrlEncoded
    @POST("loginNew")
    Call<ApiLoadUser> loginNew(@FieldMap Map<String, String> params);

    /**
     * 请求全球配置
     */
    @GET("global/loadGlobalByName")
    Call<ApiloadGlobalByName> global_loadGlobalByName(@Query("data") String jsonStr_requsetData);

    /**
     * 上傳大頭照
     */

    @Multipart
    @POST("user/uploadImage")
    Call<ApiUser> user_uploadImage(@Part("file\"; filename=\"userimage.jpg") RequestBody file, @Header("Cookie") String SESSION);

    /**
     * 根据用户ID查询任务计划
     */

    @FormUrlEncoded
    @POST("user/getMissionUserCardByUserId")
    Call<ApiMissionUserCardByUserId> user_MissionUserCardByUserId(@FieldMap Map<String, String> params, @Header("Cookie") String SESSION);

    /**
     * 根据用戶id獲取單元詳情
     */
    @FormUrlEncoded
    @POST("englishWord/listLessonCardWord")
    Call<ApiLessonCardWord> englishWord_listLessonCardWord(@FieldMap Map<String, String> params, @Header("Cookie") String SESSION);

    /**
     * 根据用户Id查询课程信息
     */
    @FormUrlEncoded
    @POST("user/getMissionUserCardInfoListByUserId")
    Call<ApiMissionUserCardByUserId> user_MissionUserCardInfoListByUserId(@FieldMap Map<String, String> params, @Header("Cookie") String SESSION);
    /**
     * 根据用户Id查询用户信息
     */
    @FormUrlEncoded
    @POST("user/loadUser")
    Call<ApiUser> user_loadUser(@FieldMap Map<String, String> params, @Header("Cookie") String SESSION);
    
    /**
     * Overload of the upload call in which each map entry becomes one multipart part named by its
     * key. The single-file variant above sets filename userimage.jpg by embedding quotes in its
     * part name, so a key here needs the same quoting to carry a filename.
     */
    @Multipart
    @POST("user/uploadImage")
    Call<String> user_uploadImage(@PartMap Map<String,RequestBody> per_filter, @Header("Cookie") String SESSION);
}
