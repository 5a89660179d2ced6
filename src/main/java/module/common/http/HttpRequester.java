/*
 * Names each server endpoint the app calls and holds its path fragment, which callers append to a
 * base URL, as FlashSubmitTask does with AppConstants.MAIN_URL plus SUBMIT_RECORD's path. The
 * fragments differ in form: some end in ".php", most are "area/action" paths, and CREATE_USER
 * alone starts and ends with a slash.
 */
package module.common.http;

public enum HttpRequester {

    LOGIN("login"),// 登陆
    REGISTER_REQUESTER("register.php"),// 注册
    FACEBOOK_REQUESTER("register_and_login_facebook.php"),
    LOGIN_REQUESTER("login.php"), // 登录接口
    FORGOT_REQUESTER("forgot_password.php"),

    // 其他
    GET_CHECKBOOK_RESULT("mobility/search/0/1"), // 获取查询Checkbook结果
    GET_TEST("protocol/islmobile"),
    CREATE_USER("/users/create/"),
    LOAD_USER("user/loadUser"),
    LOAD_VERSION("english/listVersion"),
    LIST_TERM("english/listTerm"),
    LIST_UNIT("listUnit"),
    ONE_WORD_TEST("english/listOneTestWord"),
    FAVORITE("englishWord/toggleFavorite"),
    ADD_FEEDBACK("feedback/submit"),
    SUBMIT_QUESTION("llxWordQuestion/submitOneQuestion"),
    GET_SPELL("englishWord/listOneWord"),
    SUBMIT_SPELL("englishWord/submitOne"),
    ONE_WORD_FOR_CARD("llxWordQuestion/listOneUnitQuestion"),
    SUBMIT_LLX_QUESTION("english/submitOneTestWord"),
    SUBMIT_MATCH("englishWord/submitMatch"),
    GET_DEFAULT_VTU("english/getDetaultVTU"),
    UPDATE_VERSION("english/updateVersion"),
    UPDATE_TERMS("english/updateTerm"),
    LOG_OUT("logoutApp"),
    UPDATE_UNIT("english/updateUnit"),
    SUBMIT_RECORD("english/submitRecord"),

    EDIT_PROFILE("user/editProfile"),
    MESSAGES("notification/listMyMessage"),
    ENTER_CLASS("qclass/addQclassUserByCode"),
    EDIT_IMAGE("user/uploadImage"),
    LIST_CLASS("qclass/listMyQclass"),

    REVIEW_LIST("wrongWords/list"),
    REMOVE_WORD("englishWord/correctWord"),
    WORD_DETAIL("englishWord/loadWord"),

    UNIT_PROCESS("achievement/unitProcess"),

    CHANGE_LANGUAGE("userSetting/updateLang"),
    HEARING_LIST("english/listLessonUnitListening"),
    HEARING_SUBMIT("english/submitLessonListening"),
    LOOKPIC_LIST("english/listLessonImgWord"),
    LOOKPIC_SUBMIT("english/submitLessonImgWord"),

    PRE_CARDPOS("englishWord/listOneCardWord");

    /**
     * Set once by the constructor and not reassigned anywhere in this enum, so each constant's
     * path stays fixed for the life of the process.
     */
    private String fileName;

    private HttpRequester(String file) {
        fileName = file;
    }

    /**
     * Returns only the relative fragment, not a full URL; the caller supplies the base, e.g.
     * MAIN_URL + "english/submitRecord" for SUBMIT_RECORD.
     */
    public String getFileName() {
        return fileName;
    }
}
