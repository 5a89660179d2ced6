/*
 * Keeps the app's local SQLite store: the signed-in user's profile, saved credentials, the chosen
 * language, the default unit selection, per-recording progress, named sets of server URLs, app and
 * module usage times, and flags for new-user guidance. getInstance builds one shared helper, and
 * open() must run before any data method, because every query and write goes through the database
 * field that open() sets. onCreate builds all the tables, while onUpgrade only rebuilds the
 * module-time table. createDataBase can instead copy a bundled database file from the app assets
 * into DB_PATH. The module-time methods work as a group: SET_TABLE_MODULE_TIME inserts a row and
 * then prunes duplicates, UPDATE_TABLE_MODULE_TIME rewrites the end fields,
 * GET_TABLE_MODULE_TIME_NO picks out complete rows that are old enough, and DELE_TABLE_MODULE_TIME
 * removes one fully matched row.
 */
package module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.flashcard.FlashCardBean;
import module.user.ModuleTime;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Empty until a DBHelper is constructed, and shared by every instance because it is static.
     * checkDataBase and copyDataBase build the file path from it, so they depend on the
     * constructor having run first.
     */
    private static String DB_PATH = "";
    /**
     * The context from the most recent construction. copyDataBase reads the bundled asset through
     * it.
     */
    static Context mContext;

    public static final String DEVICE_ID = "device_id";
    public static final String REG_ID = "reg_id";
    public static final String USERID = "user_id";
    /**
     * Used both as the SQLite file name passed to the superclass and as the asset name that
     * copyDataBase opens.
     */
    static final String DB_NAME = "Quizii.db";
    static final String TABLE_USER_DETAIL = "user_detail";
    /***
     * User Detail database variables
     */
    static final String USER_ID = "userid";
    static final String FIRST_NAME = "first_name";
    static final String REALNAME = "realName";
    static final String LAST_NAME = "last_name";
    static final String EMAIL = "email";
    static final String BIRTHDATE = "birthdate";
    static final String MOBILE_NO = "mobile_no";
    static final String SEX = "Gender";
    static final String DESCRIPTION = "Description";
    static final String USERNAME = "Username";
    static final String IMAGEPATH = "Imagepath";
    static final String ROLE = "Role";
    static final String SESSION_ID = "sessionid";
    static final String PASSWORD = "password";
    static final String LICENSEKEY = "licenseKey";
    static final String TABLE_SETLANGUAGE = "Language";
    static final String LANG_PARAM = "Lang";
    static final String TABLE_DEFAULT = "USER_DEFAULT";
    static final String TERM_ID = "termId";
    static final String VERSION_ID = "versionId";
    public static final String TABLE_AUDIO_RECORD = "table_audio_record";
    public static final String TABLE_NAME_PASSWORD = "table_name_password";
    public static final String TABLE_TIME_RECORD = "table_time_record";
    static final String UNIT_ID = "unitId";
    static final String UNIT_NAME = "unitName";
    static final String VERSION_NAME = "versionName";
    static final String TERM_NAME = "termName";
    static final String gradeCategory = "gradeCategory";
    static final String TABLE_CREDENTIAL = "user_credential";
    static final String TABLE_AUDIO = "audio";
    static final String FLASH_ID = "Flash_id";
    static final String AUDIO_PATH = "audiopath";
    static final String AUDIO_NAME = "audio_name";
    static final String AUDIO_POS = "audio_pos";
    /**
     * Fifteen text columns with no key. Each addUser call appends a row, and getUser reads only
     * the first row, so the profile it returns is whichever row comes first.
     */
    static final String DATABASE_USER = "create table if not exists "
            + TABLE_USER_DETAIL
            + "("
            + USER_ID
            + " text,"
            + FIRST_NAME
            + " text,"
            + REALNAME
            + " text,"
            + LAST_NAME
            + " text,"
            + EMAIL
            + " text,"
            + BIRTHDATE
            + " text,"
            + MOBILE_NO
            + " text,"
            + SEX
            + " text,"
            + DESCRIPTION
            + " text,"
            + USERNAME
            + " text,"
            + IMAGEPATH
            + " text,"
            + ROLE
            + " text,"
            + SESSION_ID
            + " text,"
            + PASSWORD
            + " text,"
            + LICENSEKEY
            + " text);"
            + ");";
    /**
     * One text column. addLang appends a row, getLang reads the first row, and deletelang clears
     * the table.
     */
    static final String DATABASE_SETLANGUAGE = "create table if not exists "
            + TABLE_SETLANGUAGE
            + "("
            + LANG_PARAM
            + " text);"
            + ");";
    /**
     * getUser_default queries with a null projection and reads columns by position 0 to 6, so the
     * column order written here must match the field order used there.
     */
    static final String DATABASE_DEFAULT = "create table if not exists "
            + TABLE_DEFAULT
            + "("
            + TERM_ID
            + " text,"
            + VERSION_ID
            + " text,"
            + UNIT_ID
            + " text,"
            + UNIT_NAME
            + " text,"
            + VERSION_NAME
            + " text,"
            + TERM_NAME
            + " text,"
            + gradeCategory
            + " text);"
            + ");";
    /**
     * getCredential reads username at position 0 and password at position 1, which relies on this
     * column order.
     */
    static final String DATABASE_CREDENTIAL = "create table if not exists "
            + TABLE_CREDENTIAL
            + "("
            + USERNAME
            + " text,"
            + PASSWORD
            + " text);"
            + ");";

    /***
     * Audio table
     */
    static final String DATABASE_AUDIO = "create table if not exists "
            + TABLE_AUDIO
            +
            "("
            + UNIT_ID
            + " text,"
            + AUDIO_NAME
            + " text,"
            + AUDIO_POS
            + " text not null " +
            "unique" +
            ");" +
            ");";
    /**
     * The username column holds the username joined directly to fdataname, and numberof moves
     * through the states "first", "second" and "no" as the recording methods below advance it.
     */
    static final String DATABASE_AUDIO_RECORD = "create table if not exists "
            + TABLE_AUDIO_RECORD
            + "(_id integer primary key autoincrement, "
            + "username"
            + " varchar,"
            + "numberof"
            + " varchar)";
    /**
     * Rows are looked up by the names column. setNamePassword updates the matching rows or, if
     * none match, inserts a new row.
     */
    static final String DATABASE_NAME_PASSWORD = "create table if not exists "
            + TABLE_NAME_PASSWORD
            + "(_id integer primary key autoincrement, "
            + "username"
            + " varchar,"
            + "password"
            + " varchar,"
            + "names"
            + " varchar)";
    public static final String TABLE_SERVER_URL = "table_server_url";
    /**
     * addSERVER_URL deletes rows by name before inserting, which keeps one row per name.
     * getSERVER_URL returns these nine columns in the order written here.
     */
    static final String DATABASE_SERVER_URL = "create table if not exists "
            + TABLE_SERVER_URL
            + "(_id integer primary key autoincrement,"
            + "name"
            + " varchar,"
            + "MAIN_URL"
            + " varchar, "
            + "MEMO_URL"
            + " varchar, "
            + "LOGIN_FROM"
            + " varchar,"
            + "RESOURCE_URL"
            + " varchar,"
            + "VBCP_URL"
            + " varchar,"
            + "UPDATE_APP"
            + " varchar,"
            + "serverCode"
            + " varchar,"
            + "WEIYUPIAN_DATA"
            + " varchar)";
    public static final String TABLE_NEW_GUIDANCE = "table_new_guidance";
    /**
     * Each guidance step has its own column. GETTABLE_NEW_GUIDANCE inserts a row with only the
     * requested column set to "YES", so most cells in the table are null.
     */
    static final String DATABLE_NEW_GUIDANCE = "create table if not exists "
            + TABLE_NEW_GUIDANCE
            + "(_id integer primary key autoincrement,"
            + "vocabulary"
            + " varchar,"
            + "flash_card"
            + " varchar, "
            + "flash_card_discourse"
            + " varchar,"
            + "wrong_word"
            + " varchar,"
            + "Vocabulary_memory"
            + " varchar,"
            + "Vocabulary_memory_treasure_chest"
            + " varchar,"
            + "Vocabulary_competition"
            + " varchar,"
            + "LAZ"
            + " varchar,"
            + "personal_center"
            + " varchar)";
    /***
     记录打开时间与关闭时间
     */
    public static final String TABLE_APP_TIME = "table_app_time";
    /**
     * AddAPP_TIME keeps at most one row per name by deleting before it inserts. HaveTime reads the
     * row for a name and then removes it.
     */
    static final String DATABASE_APP_TIME = "create table if not exists "
            + TABLE_APP_TIME
            + "(_id integer primary key autoincrement,"
            + "name"
            + " varchar,"
            + "OperationStarttime"
            + " varchar, "
            + "Operationendtime"
            + " varchar,"
            + "serverStarttime"
            + " varchar)";

    /**
     * setTABLE_TIME_RECORD replaces the rows for a username, so each username normally has one
     * stored time.
     */
    static final String DATABASE_TIME_RECORD = "create table if not exists "
            + TABLE_TIME_RECORD
            + "(_id integer primary key autoincrement, "
            + "username"
            + " varchar,"
            + "time"
            + " varchar)";
    /**
     * The lazily created shared instance returned by getInstance. open() also reads it.
     */
    static DBHelper dbHelper = null;
    /**
     * The handle assigned by open(). It is null until open() runs, so any data method called
     * before open() throws NullPointerException.
     */
    SQLiteDatabase database;
    /***
     * app使用时长
     */
    public static final String TABLE_MODULE_TIME = "table_module_time";
    /**
     * Every column is text, including the time and duration values. GET_TABLE_MODULE_TIME_NO
     * converts serverStartTime to a number with Long.parseLong.
     */
    static final String DATABLE_MODULE_TIME = "create table if not exists "
            + TABLE_MODULE_TIME
            + "(_id integer primary key autoincrement,"
            + "userId"
            + " varchar,"
            + "moduleId"
            + " varchar,"
            + "unitId"
            + " varchar,"
            + "serverStartTime"
            + " varchar,"
            + "endTime"
            + " varchar,"
            + "duration"
            + " varchar,"
            + "appVersion"
            + " varchar,"
            + "state"
            + " varchar)";
    /**
     * Besides passing the arguments to SQLiteOpenHelper, the constructor records the context and
     * the databases directory. From API 17 on, the directory comes from the app's dataDir; on
     * older versions it is built as /data/data/<package>/databases/. Both values are static, so
     * each new construction overwrites them.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    /**
     * Removes every user_detail row and returns true whether or not any rows existed.
     */
    public boolean deleteCategory() {
        database.delete(TABLE_USER_DETAIL, null, null);
        return true;
    }

    /**
     * Android calls this when the database file does not exist yet. Because every statement uses
     * "if not exists", running it against tables that already exist leaves them unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_USER);
        db.execSQL(DATABASE_DEFAULT);
        db.execSQL(DATABASE_CREDENTIAL);
        db.execSQL(DATABASE_AUDIO);
        db.execSQL(DATABASE_SETLANGUAGE);
        db.execSQL(DATABASE_AUDIO_RECORD);
        db.execSQL(DATABASE_NAME_PASSWORD);
        db.execSQL(DATABASE_SERVER_URL);
        db.execSQL(DATABASE_APP_TIME);
        db.execSQL(DATABASE_TIME_RECORD);
        db.execSQL(DATABLE_NEW_GUIDANCE);
        db.execSQL(DATABLE_MODULE_TIME);
    }

    /**
     * For any stored version of 1 or higher, this drops and recreates only the module-time table,
     * so its rows are lost. For example, moving from version 2 to version 3 empties that table,
     * while every other table keeps its schema and data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_TIME);
            db.execSQL(DATABLE_MODULE_TIME);
        }
    }

    /***
     * 统计模块与开始时间相同的记录数
     *
     * @param Moduletime
     */
    public int GET_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        // Counts this user's rows whose moduleId and serverStartTime both equal the given record's
        // values. The SQL filters only on userId, and the other two fields are compared in Java.
        int sum = 0;
        Cursor cursor = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]{Moduletime.userId},
                null, null, null);
        int moduleIdIndex = cursor.getColumnIndex("moduleId");
        int serverStartTimeIndex = cursor.getColumnIndex("serverStartTime");
        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(moduleIdIndex);
            String serverStartTime = cursor.getString(serverStartTimeIndex);
            // Example: given moduleId "7" and start "1000", rows ("7","1000"), ("7","1000") and
            // ("7","2000") give a sum of 2. A row whose moduleId or serverStartTime is null makes
            // equals throw a NullPointerException.
            if (moduleId.equals(Moduletime.moduleId) && serverStartTime.equals(Moduletime.serverStartTime)) {
                sum++;
            }
        }
        return sum;
    }

    /***
     * 创建模块时间
     */
    public void SET_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        PublicMethods.Log("manman", "创建" + Moduletime.moduleId);
        ContentValues values = new ContentValues();
        values.put("userId", Moduletime.userId);
        values.put("moduleId", Moduletime.moduleId);
        values.put("unitId", Moduletime.unitId);
        values.put("serverStartTime", Moduletime.serverStartTime);
        values.put("endTime", Moduletime.endTime);
        values.put("duration", Moduletime.duration);
        values.put("appVersion", Moduletime.appVersion);
        values.put("state", Moduletime.state);
        // The order matters: the new row is inserted first, so the pruning step below sees it
        // along with any earlier row that has the same moduleId and serverStartTime.
        database.insert(TABLE_MODULE_TIME, null, values);
        // If two or more rows in the whole table (across all users) share this moduleId and
        // serverStartTime, one of them is deleted.
        Remove_duplicate_TABLE_MODULE_TIME(Moduletime);
    }

    /***
     * 获得标记不为0的模块
     *
     * @param userId
     */
    public List<ModuleTime> GET_TABLE_MODULE_TIME_OK(String userId) {
        // Returns this user's rows whose state is anything other than the exact string "0". Values
        // such as "1" or "00" are kept.
        List<ModuleTime> Moduletime = new ArrayList<ModuleTime>();
        Cursor cursor = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]{userId},
                null, null, null);
        int userIdIndex = cursor.getColumnIndex("userId");
        int moduleIdIndex = cursor.getColumnIndex("moduleId");
        int unitIdIndex = cursor.getColumnIndex("unitId");
        int serverStartTimeIndex = cursor.getColumnIndex("serverStartTime");
        int endTimeIndex = cursor.getColumnIndex("endTime");
        int durationIndex = cursor.getColumnIndex("duration");
        int appVersionIndex = cursor.getColumnIndex("appVersion");
        int stateIndex = cursor.getColumnIndex("state");
        while (cursor.moveToNext()) {
            String userIds = cursor.getString(userIdIndex);
            String moduleId = cursor.getString(moduleIdIndex);
            String unitId = cursor.getString(unitIdIndex);
            String serverStartTime = cursor.getString(serverStartTimeIndex);
            String endTime = cursor.getString(endTimeIndex);
            String duration = cursor.getString(durationIndex);
            String appVersion = cursor.getString(appVersionIndex);
            String state = cursor.getString(stateIndex);
            // A row with a null state makes this line throw a NullPointerException.
            if (!state.equals("0")) {
                ModuleTime m = new ModuleTime();
                m.userId = userIds;
                m.moduleId = moduleId;
                m.unitId = unitId;
                m.serverStartTime = serverStartTime;
                m.endTime = endTime;
                m.duration = duration;
                m.appVersion = appVersion;
                m.state = state;
                Moduletime.add(m);
            }

        }
        cursor.close();
        return Moduletime;
    }

    /***
     * 获得开始时间距 time 至少 10800 的完整记录
     *
     * @param userId
     */
    public List<ModuleTime> GET_TABLE_MODULE_TIME_NO(String userId, String time) {
        // Returns this user's complete rows whose start time is at least 10800 below the given
        // time. Rows with any missing field are skipped.
        List<ModuleTime> Moduletime;
        try {
            Moduletime = new ArrayList<ModuleTime>();
            Cursor cursor = database.query(TABLE_MODULE_TIME, null, "userId = ?", new String[]
                            {userId},
                    null, null, null);
            int userIdIndex = cursor.getColumnIndex("userId");
            int moduleIdIndex = cursor.getColumnIndex("moduleId");
            int unitIdIndex = cursor.getColumnIndex("unitId");
            int serverStartTimeIndex = cursor.getColumnIndex("serverStartTime");
            int endTimeIndex = cursor.getColumnIndex("endTime");
            int durationIndex = cursor.getColumnIndex("duration");
            int appVersionIndex = cursor.getColumnIndex("appVersion");
            int stateIndex = cursor.getColumnIndex("state");
            while (cursor.moveToNext()) {
                String userIds = cursor.getString(userIdIndex);
                String moduleId = cursor.getString(moduleIdIndex);
                String unitId = cursor.getString(unitIdIndex);
                String serverStartTime = cursor.getString(serverStartTimeIndex);
                String endTime = cursor.getString(endTimeIndex);
                String duration = cursor.getString(durationIndex);
                String appVersion = cursor.getString(appVersionIndex);
                String state = cursor.getString(stateIndex);
                // In this check and the six after it, a field counts as missing when it is null,
                // empty, or the literal text "null". unitId is the only column not checked.
                if (userIds == null || userIds.equals("null") || userIds.length() <= 0) {
                    continue;
                }
                if (moduleId == null || moduleId.equals("null") || moduleId.length() <= 0) {
                    continue;
                }
                if (serverStartTime == null || serverStartTime.equals("null") ||
                        serverStartTime.length() <= 0) {
                    continue;
                }
                if (endTime == null || endTime.equals("null") || endTime.length() <= 0) {
                    continue;
                }
                if (duration == null || duration.equals("null") || duration.length() <= 0) {
                    continue;
                }
                if (appVersion == null || appVersion.equals("null") || appVersion.length() <= 0) {
                    continue;
                }
                if (state == null || state.equals("null") || state.length() <= 0) {
                    continue;
                }

                // A non-numeric serverStartTime or time argument throws NumberFormatException
                // here, which the catch block below handles.
                long start = Long.parseLong(serverStartTime);
                long now = Long.parseLong(time);
                // Example: with time "20000" and start "5000", the gap is 15000, so the row is
                // kept. With start "12000", the gap is 8000, so the row is skipped. A gap of
                // exactly 10800 is kept.
                if (now - start < 10800) {
                    continue;
                } else {
                    ModuleTime m = new ModuleTime();
                    m.userId = userIds;
                    m.moduleId = moduleId;
                    m.unitId = unitId;
                    m.serverStartTime = serverStartTime;
                    m.endTime = endTime;
                    m.duration = duration;
                    m.appVersion = appVersion;
                    m.state = state;
                    Moduletime.add(m);
                    continue;
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Any failure, including one bad number in a single row, empties the whole module-time
            // table for every user. The method then returns null instead of a list, so callers
            // must check for null.
            database.delete(TABLE_MODULE_TIME, null, null);
            e.printStackTrace();
            return null;
        }
        return Moduletime;
    }

    /***
     * 删除Moduletime
     *
     * @param Moduletime
     */
    public void DELE_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        // Returns without deleting anything if any of the seven compared fields is null, empty or
        // "null", which matches the rule GET_TABLE_MODULE_TIME_NO uses to select rows.
        PublicMethods.Log("manman", "删除");
        if (Moduletime.userId == null || Moduletime.userId.equals("null") ||
                Moduletime.userId.length() <= 0) {
            return;
        }
        if (Moduletime.moduleId == null || Moduletime.moduleId.equals("null") ||
                Moduletime.moduleId.length() <= 0) {
            return;
        }
        if (Moduletime.serverStartTime == null || Moduletime.serverStartTime.equals("null") ||
                Moduletime.serverStartTime.length() <= 0) {
            return;
        }

        if (Moduletime.endTime == null || Moduletime.endTime.equals("null") ||
                Moduletime.endTime.length() <= 0) {
            return;
        }
        if (Moduletime.duration == null || Moduletime.duration.equals("null") ||
                Moduletime.duration.length() <= 0) {
            return;
        }

        if (Moduletime.appVersion == null || Moduletime.appVersion.equals("null") ||
                Moduletime.appVersion.length() <= 0) {
            return;
        }
        if (Moduletime.state == null || Moduletime.state.equals("null") ||
                Moduletime.state.length() <= 0) {
            return;
        }
        try {
            // Matches on every column except unitId and _id, so all rows with identical values are
            // deleted together.
            database.delete(TABLE_MODULE_TIME,
                    "userId = ? and moduleId = ?  and serverStartTime = ? and endTime = ? and duration = ? and appVersion = ? and state = ? ",
                    new String[]{Moduletime.userId, Moduletime.moduleId, Moduletime.serverStartTime,
                            Moduletime.endTime, Moduletime.duration, Moduletime.appVersion,
                            Moduletime.state});
        } catch (Exception e) {
            // If the delete throws, the whole module-time table is cleared as a fallback.
            database.delete(TABLE_MODULE_TIME, null, null);
            e.printStackTrace();
        }
    }

    /***
     * 更新结束时间、时长与状态
     *
     * @param Moduletime
     */
    public void UPDATE_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        // Rewrites only endTime, duration and state. The rows are found by userId, moduleId and
        // serverStartTime, and their other columns stay as they were.
        ContentValues values = new ContentValues();
        values.put("endTime", Moduletime.endTime);
        values.put("duration", Moduletime.duration);
        values.put("state", Moduletime.state);
        int updated = database.update(TABLE_MODULE_TIME, values,
                "userId = ? and moduleId = ?  and serverStartTime = ?",
                new String[]{Moduletime.userId, Moduletime.moduleId, Moduletime.serverStartTime});
        // The update count shows how many rows share the key. If more than one matched, the
        // duplicate pruner deletes one of them.
        if (updated > 1) {
            Remove_duplicate_TABLE_MODULE_TIME(Moduletime);
        }
    }

    /***
     * 去除重复记录
     *
     * @param Moduletime
     */
    public void Remove_duplicate_TABLE_MODULE_TIME(ModuleTime Moduletime) {
        // Scans the whole table without filtering by user. ID ends up holding the _id of the last
        // matching row the cursor returns. Example: if rows with _id 4 and 9 match, sum is 2 and
        // ID is "9", so row 9 is deleted and row 4 stays. A single match deletes nothing.
        String ID = "";
        int sum = 0;
        Cursor cursor = database.query(TABLE_MODULE_TIME, null, null,
                null, null, null, null);
        int moduleIdIndex = cursor.getColumnIndex("moduleId");
        int serverStartTimeIndex = cursor.getColumnIndex("serverStartTime");
        int IDIndex = cursor.getColumnIndex("_id");
        while (cursor.moveToNext()) {
            String moduleId = cursor.getString(moduleIdIndex);
            String serverStartTime = cursor.getString(serverStartTimeIndex);
            if (moduleId.equals(Moduletime.moduleId) && serverStartTime.equals(Moduletime.serverStartTime)) {
                ID = cursor.getString(IDIndex);
                sum++;
            }
        }
        if (ID != null && ID.length() > 0 && sum >= 2) {
            try {
                database.delete(TABLE_MODULE_TIME,
                        "_id = ?", new String[]{ID});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /***
     * 新手引导是否已显示，未显示则记录为已显示
     */
    public boolean GETTABLE_NEW_GUIDANCE(String key) {
        // key must be one of the guidance column names. Any row holding "YES" in that column means
        // the guide has already been shown, and the method returns true. Otherwise it records
        // "YES" and returns false, so the first call for a key returns false and later calls
        // return true.
        String key_data = "";
        boolean key_show = false;
        Cursor cursor = database.query(TABLE_NEW_GUIDANCE, null, null, null, null, null, null);
        int userkeyIndex = cursor.getColumnIndex(key);
        while (cursor.moveToNext()) {
            key_data = cursor.getString(userkeyIndex);
            // Rows inserted for other keys hold null in this column, so they are skipped rather
            // than compared.
            if (key_data == null) {
                continue;
            }
            if (key_data.equals("YES")) {
                key_show = true;
                break;
            } else {
                key_show = false;
            }

        }
        cursor.close();
        if (!key_show) {
            ContentValues values = new ContentValues();
            values.put(key, "YES");
            database.insert(TABLE_NEW_GUIDANCE, null, values);
        }
        return key_show;
    }

    /***
     读取并删除应用时间
     */
    public List<String> HaveTime(String name) {
        // Returns a flat list with four strings per row, in the order name, operation start,
        // operation end, server start. The rows are then deleted, so a second call returns an
        // empty list. Because AddAPP_TIME keeps one row per name, the list usually has either 0 or
        // 4 entries.
        List<String> list = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_APP_TIME, new String[]{"name", "OperationStarttime",
                        "Operationendtime",
                        "serverStarttime"}, "name = ?",
                new String[]{name}, null, null, null);
        int usernameIndex = cursor.getColumnIndex("name");
        int OperationStarttimeIndex = cursor.getColumnIndex("OperationStarttime");
        int OperationendtimeIndex = cursor.getColumnIndex("Operationendtime");
        int serverStarttimeIndex = cursor.getColumnIndex("serverStarttime");

        while (cursor.moveToNext()) {
            String names = cursor.getString(usernameIndex);
            String OperationStarttime = cursor.getString(OperationStarttimeIndex);
            String Operationendtime = cursor.getString(OperationendtimeIndex);
            String serverStarttime = cursor.getString(serverStarttimeIndex);
            list.add(names);
            list.add(OperationStarttime);
            list.add(Operationendtime);
            list.add(serverStarttime);
        }
        // The delete runs after the loop has copied all the values, so the list is complete even
        // though the rows are gone.
        database.delete(TABLE_APP_TIME, "name = ?", new String[]{name});
        return list;
    }

    /**
     * Removes the stored app-time row for this name without reading it.
     */
    public void deletAPP_TIME(String name) {
        database.delete(TABLE_APP_TIME, "name = ?", new String[]{name});
    }

    /**
     * Deleting before inserting replaces any earlier entry, so the table keeps a single row per
     * name.
     */
    public void AddAPP_TIME(String name, String OperationStarttime, String Operationendtime,
                            String serverStarttime) {
        database.delete(TABLE_APP_TIME, "name = ?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("OperationStarttime", OperationStarttime);
        values.put("Operationendtime", Operationendtime);
        values.put("serverStarttime", serverStarttime);
        database.insert(TABLE_APP_TIME, null, values);
    }

    /***
     * 添加一条的数据
     */
    public void addSERVER_URL(String name, String MAIN_URL, String MEMO_URL, String LOGIN_FROM,
                              String RESOURCE_URL, String VBCP_URL, String UPDATE_APP,
                              String serverCode, String WEIYUPIAN_DATA) {
        // The same delete-then-insert pattern keeps one URL set per name.
        database.delete(TABLE_SERVER_URL, "name = ?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("MAIN_URL", MAIN_URL);
        values.put("MEMO_URL", MEMO_URL);
        values.put("LOGIN_FROM", LOGIN_FROM);
        values.put("RESOURCE_URL", RESOURCE_URL);
        values.put("VBCP_URL", VBCP_URL);
        values.put("UPDATE_APP", UPDATE_APP);
        values.put("serverCode", serverCode);
        values.put("WEIYUPIAN_DATA", WEIYUPIAN_DATA);
        database.insert(TABLE_SERVER_URL, null, values);
    }

    /**
     * Returns nine strings per row in the table's column order. With one row, index 1 is MAIN_URL,
     * index 7 is serverCode and index 8 is WEIYUPIAN_DATA. An unknown name returns an empty list.
     */
    public List<String> getSERVER_URL(String name) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_SERVER_URL, new String[]{"name", "MAIN_URL", "MEMO_URL",
                        "LOGIN_FROM", "RESOURCE_URL", "VBCP_URL",
                        "UPDATE_APP", "serverCode", "WEIYUPIAN_DATA"}, "name = ?",
                new String[]{name}, null, null, null);
        int usernameIndex = cursor.getColumnIndex("name");
        int MAIN_URLIndex = cursor.getColumnIndex("MAIN_URL");
        int MEMO_URLIndex = cursor.getColumnIndex("MEMO_URL");
        int LOGIN_FROMIndex = cursor.getColumnIndex("LOGIN_FROM");
        int RESOURCE_URLIndex = cursor.getColumnIndex("RESOURCE_URL");
        int VBCP_URLIndex = cursor.getColumnIndex("VBCP_URL");
        int UPDATE_APPIndex = cursor.getColumnIndex("UPDATE_APP");
        int serverCode_APPIndex = cursor.getColumnIndex("serverCode");
        int WEIYUPIAN_DATAIndex = cursor.getColumnIndex("WEIYUPIAN_DATA");
        while (cursor.moveToNext()) {
            String names = cursor.getString(usernameIndex);
            String MAIN_URL = cursor.getString(MAIN_URLIndex);
            String MEMO_URL = cursor.getString(MEMO_URLIndex);
            String LOGIN_FROM = cursor.getString(LOGIN_FROMIndex);
            String RESOURCE_URL = cursor.getString(RESOURCE_URLIndex);
            String VBCP_URL = cursor.getString(VBCP_URLIndex);
            String UPDATE_APP = cursor.getString(UPDATE_APPIndex);
            String serverCode = cursor.getString(serverCode_APPIndex);
            String WEIYUPIAN_DATA = cursor.getString(WEIYUPIAN_DATAIndex);
            list.add(names);
            list.add(MAIN_URL);
            list.add(MEMO_URL);
            list.add(LOGIN_FROM);
            list.add(RESOURCE_URL);
            list.add(VBCP_URL);
            list.add(UPDATE_APP);
            list.add(serverCode);
            list.add(WEIYUPIAN_DATA);
        }
        cursor.close();
        return list;
    }

    /**
     * Appends a row without clearing the table first. Since getUser reads the first row, the new
     * user is only returned when the table was empty, for example after deleteCategory.
     */
    public boolean addUser(LoginBean d) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, d.id);
        values.put(FIRST_NAME, d.firstname);
        values.put(LAST_NAME, d.lastname);
        values.put(EMAIL, d.email);
        values.put(BIRTHDATE, d.birthday);
        values.put(MOBILE_NO, d.phone);
        values.put(SEX, d.sex);
        values.put(DESCRIPTION, d.description);
        values.put(USERNAME, d.username);
        values.put(IMAGEPATH, d.imagepath);
        values.put(ROLE, d.role);
        values.put(SESSION_ID, d.session);
        values.put(PASSWORD, d.password);
        values.put(LICENSEKEY, d.licenseKey);
        values.put(REALNAME, d.realName);
        database.insert(TABLE_USER_DETAIL, null, values);
        return true;
    }

    /**
     * Sets the image path on every user_detail row. For a null or empty path, values stays empty,
     * and Android's SQLiteDatabase.update rejects empty values with IllegalArgumentException.
     */
    public boolean updateUser(String imagepath) {

        ContentValues values = new ContentValues();
        if (imagepath != null && imagepath.length() > 0) {
            values.put(IMAGEPATH, imagepath);
        }
        database.update(TABLE_USER_DETAIL, values, null, null);
        return true;
    }

    /**
     * Works the same way as updateUser, but for realName: every row is updated, and an empty or
     * null name leaves values empty.
     */
    public boolean updateUsers(String realName) {

        ContentValues values = new ContentValues();
        if (realName != null && realName.length() > 0) {
            values.put(REALNAME, realName);
        }
        database.update(TABLE_USER_DETAIL, values, null, null);
        return true;
    }

    /**
     * Writes the phone number to every user_detail row. A null phone is stored as SQL NULL.
     */
    public void updatePhone(String phone) {
        ContentValues values = new ContentValues();
        values.put(MOBILE_NO, phone);
        database.update(TABLE_USER_DETAIL, values, null, null);
    }

    /**
     * Appends a credential pair. Earlier pairs stay in the table, and getCredential returns all of
     * them.
     */
    public boolean addCredentials(String username, String password) {

        ContentValues values = new ContentValues();
        values.put(USERNAME, username);
        values.put(PASSWORD, password);
        database.insert(TABLE_CREDENTIAL, null, values);
        return true;
    }

    /**
     * audio_pos is declared not null and unique, so inserting a position that already exists
     * fails. SQLiteDatabase.insert reports that by returning -1 rather than throwing, and this
     * method still returns true.
     */
    public boolean addAudio(String audio_name, String unitId, String pos) {
        ContentValues values = new ContentValues();
        PublicMethods.Log("audio unitId", "" + unitId);
        values.put(UNIT_ID, unitId);
        values.put(AUDIO_NAME, audio_name);
        values.put(AUDIO_POS, pos);
        database.insert(TABLE_AUDIO, null, values);
        PublicMethods.Log("data inserted", "data inserted");
        return true;
    }

    /**
     * Builds one LoginBean per credential row, filling only username and password.
     */
    public List<LoginBean> getCredential() {
        List<LoginBean> lst = new ArrayList<LoginBean>();
        LoginBean sg = null;
        Cursor cc = database.query(TABLE_CREDENTIAL, null, null, null, null, null, null);
        while (cc.moveToNext()) {
            sg = new LoginBean();
            sg.username = cc.getString(0);
            sg.password = cc.getString(1);
            lst.add(sg);
        }
        return lst;
    }

    /**
     * Reads by position, so the indexes 0 to 14 must follow the order of the projection array
     * above. REALNAME comes last even though the table declares it third.
     */
    public List<LoginBean> getUserlist() {
        List<LoginBean> lst = new ArrayList<LoginBean>();
        LoginBean sg = null;
        Cursor cc = database.query(TABLE_USER_DETAIL, new String[]{USER_ID, FIRST_NAME,
                LAST_NAME, EMAIL, BIRTHDATE, MOBILE_NO, SEX, DESCRIPTION, USERNAME, IMAGEPATH, ROLE,
                SESSION_ID, PASSWORD, LICENSEKEY, REALNAME}, null, null, null, null, null);
        while (cc.moveToNext()) {
            sg = new LoginBean();
            sg.id = cc.getString(0);
            sg.firstname = cc.getString(1);
            sg.lastname = cc.getString(2);
            sg.email = cc.getString(3);
            sg.birthday = cc.getString(4);
            sg.phone = cc.getString(5);
            sg.sex = cc.getString(6);
            sg.description = cc.getString(7);
            sg.username = cc.getString(8);
            sg.imagepath = cc.getString(9);
            sg.role = cc.getString(10);
            sg.session = cc.getString(11);
            sg.password = cc.getString(12);
            sg.licenseKey = cc.getString(13);
            sg.realName = cc.getString(14);
            lst.add(sg);
        }
        return lst;
    }

    /**
     * id is matched against unitId. Each row maps unitId to id, audio_name to localaudio and
     * audio_pos to audioid.
     */
    public List<FlashCardBean> getaudiolist(String id) {
        List<FlashCardBean> lst = new ArrayList<FlashCardBean>();
        Cursor cc = database.query(TABLE_AUDIO, new String[]{"unitId", AUDIO_NAME, AUDIO_POS}, "unitId=?", new
                String[]{id}, null, null, null);
        while (cc.moveToNext()) {
            FlashCardBean sg = new FlashCardBean();
            sg.id = cc.getString(0);
            sg.localaudio = cc.getString(1);
            sg.audioid = cc.getString(2);
            lst.add(sg);
        }
        cc.close();
        return lst;
    }

    /**
     * Reads the first user_detail row only. On an empty table it returns a LoginBean with all its
     * fields unset instead of null.
     */
    public LoginBean getUser() {
        LoginBean d = new LoginBean();
        Cursor cursor = database.query(TABLE_USER_DETAIL, new String[]{USER_ID, FIRST_NAME,
                        LAST_NAME, EMAIL, BIRTHDATE,
                        MOBILE_NO, SEX, DESCRIPTION, USERNAME, IMAGEPATH, ROLE,
                        SESSION_ID, PASSWORD, LICENSEKEY, REALNAME}, null, null,
                null, null,
                null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            d.id = cursor.getString(0);
            d.firstname = cursor.getString(1);
            d.lastname = cursor.getString(2);
            d.email = cursor.getString(3);
            d.birthday = cursor.getString(4);
            d.phone = cursor.getString(5);
            d.sex = cursor.getString(6);
            d.description = cursor.getString(7);
            d.username = cursor.getString(8);
            d.imagepath = cursor.getString(9);
            d.role = cursor.getString(10);
            d.session = cursor.getString(11);
            d.password = cursor.getString(12);
            d.licenseKey = cursor.getString(13);
            d.realName = cursor.getString(14);

        } else {
            cursor.close();
        }
        return d;
    }

    /**
     * Appends a row. Because getLang reads the first row, changing the language means calling
     * deletelang before addLang.
     */
    public boolean addLang(String d) {
        ContentValues values = new ContentValues();
        values.put(LANG_PARAM, d);
        database.insert(TABLE_SETLANGUAGE, null, values);
        return true;
    }

    /**
     * Returns null when no language has been stored.
     */
    public String getLang() {
        String lang = null;
        new VersionBean();
        Cursor cursor = database.query(TABLE_SETLANGUAGE, new String[]{LANG_PARAM}, null, null,
                null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lang = cursor.getString(0);
        } else {
            cursor.close();
        }
        return lang;
    }


    /**
     * Advances the state for the key username + fdataname: 1 sets "second" and 2 or more sets
     * "no", while 0 or a negative value changes nothing. It only updates, so if getfirstrecording
     * has not yet created the row, nothing happens.
     */
    public void firstrecording(int firstrecording, String username, String fdataname) {
        if (firstrecording == 1) {
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "second");
            database.update(TABLE_AUDIO_RECORD, values, "username = ?",
                    new String[]{username + fdataname});
        }
        if (firstrecording >= 2) {
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "no");
            database.update(TABLE_AUDIO_RECORD, values, "username = ?",
                    new String[]{username + fdataname});
        }
    }

    /**
     * Replaces the stored time for this username by deleting its rows before inserting one.
     */
    public void setTABLE_TIME_RECORD(String name, String time) {
        database.delete(TABLE_TIME_RECORD, "username = ?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("username", name);
        values.put("time", time);
        database.insert(TABLE_TIME_RECORD, null, values);
    }

    /**
     * Returns "" when no row exists. If several rows existed, the last one read wins.
     */
    public String getTABLE_TIME_RECORD(String name) {
        String times = "";
        Cursor cursor = database.query(TABLE_TIME_RECORD, new String[]{"username", "time"},
                "username = ?", new String[]{name}, null, null, null);
        int timeIndex = cursor.getColumnIndex("time");
        while (cursor.moveToNext()) {
            times = cursor.getString(timeIndex);
        }
        return times;
    }

    /**
     * Returns username and password pairs, flattened two entries per matching row. An unknown
     * names value returns an empty list.
     */
    public List<String> getNamePassword(String names) {
        List<String> name = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_NAME_PASSWORD, new String[]{"username", "password"}, "names = ?",
                new String[]{names}, null, null, null);
        int usernameIndex = cursor.getColumnIndex("username");
        int passwordIndex = cursor.getColumnIndex("password");
        while (cursor.moveToNext()) {
            String usernames = cursor.getString(usernameIndex);
            String passwords = cursor.getString(passwordIndex);
            name.add(usernames);
            name.add(passwords);
        }
        cursor.close();
        return name;
    }

    /**
     * The update changes every row matching names at once. The loop repeats that same update once
     * per matching row with the same result, and found records that at least one row existed.
     */
    public void setNamePassword(String username, String password, String names) {
        Cursor cursor = database.query(TABLE_NAME_PASSWORD, new String[]{"username", "password"}, "names = ?",
                new String[]{names}, null, null, null);
        boolean found = false;
        while (cursor.moveToNext()) {
            found = true;
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            database.update(TABLE_NAME_PASSWORD, values, "names = ?", new String[]{names});
        }
        cursor.close();
        // If no row matched, a new row is inserted with all three columns.
        if (!found) {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("names", names);
            database.insert(TABLE_NAME_PASSWORD, null, values);
        }

    }

    /**
     * Maps the stored state for username + fdataname to a number: "first" gives 0, "second" gives
     * 1, "no" gives 2, and any other text stays 0. A null stored value throws NullPointerException
     * in the switch. Example: keys "u1" and "f9" look up "u1f9"; the first call inserts "first"
     * and returns 0, and after firstrecording(1, ...) the next call returns 1.
     */
    public int getfirstrecording(String username, String fdataname) {
        int firstrecording = 0;
        Cursor cursor = database.query(TABLE_AUDIO_RECORD, new String[]{"username", "numberof"},
                "username = ?", new String[]{username + fdataname}, null, null, null);
        int usernameIndex = cursor.getColumnIndex("username");
        int numberofIndex = cursor.getColumnIndex("numberof");
        if (cursor.moveToNext()) {
            cursor.getString(usernameIndex);
            String numberofs = cursor.getString(numberofIndex);
            switch (numberofs) {
                case "first":
                    firstrecording = 0;
                    break;
                case "second":
                    firstrecording = 1;
                    break;
                case "no":
                    firstrecording = 2;
                    break;
            }
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("username", username + fdataname);
            values.put("numberof", "first");
            database.insert(TABLE_AUDIO_RECORD, null, values);
            firstrecording = 0;
        }
        return firstrecording;
    }

    /**
     * Clears every stored language row and returns true.
     */
    public boolean deletelang() {
        database.delete(TABLE_SETLANGUAGE, null, null);
        return true;
    }

    /**
     * Opens the handle through the static singleton rather than this object, so getInstance must
     * have run first. The handle then lands in the database field of whichever instance open() was
     * called on.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The override makes no calls, including none to super.close(), so the handle in database
     * stays open and usable afterwards.
     */
    @Override
    public void close() {
        if (database != null) {
        }
    }

    /**
     * Builds the helper only on the first call, keeping that call's context and
     * AppConstants.DB_VERSION. The context passed on later calls is ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DB_NAME, null, AppConstants.DB_VERSION);
        }
        return dbHelper;
    }

    /**
     * If no file exists at DB_PATH + DB_NAME, getReadableDatabase creates one (running onCreate),
     * and then the bundled asset is copied over it. A failed copy, including a missing asset,
     * becomes an Error("ErrorCopyingDataBase") rather than an IOException.
     */
    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Checks only that the file exists. Its contents and schema are not examined.
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies the asset in chunks of up to 1024 bytes until read returns no more data, then flushes
     * and closes both streams.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }

        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    /**
     * Despite its name, this replaces the default selection: it clears the table and then inserts
     * a single row built from the bean.
     */
    public boolean deletedefault(LoginBean d) {
        database.delete(TABLE_DEFAULT, null, null);
        ContentValues values = new ContentValues();
        values.put(TERM_ID, d.termId);
        values.put(VERSION_ID, d.versionId);
        values.put(UNIT_ID, d.unitId);
        values.put(UNIT_NAME, d.unitName);
        values.put(VERSION_NAME, d.versionName);
        values.put(TERM_NAME, d.termName);
        values.put(gradeCategory, d.gradeCategory);
        database.insert(TABLE_DEFAULT, null, values);
        return true;
    }

    /**
     * Changes only the unit id and name, on every defaults row. Other columns keep their values.
     */
    public boolean helper_default(String unitId, String unitName) {
        ContentValues values = new ContentValues();
        values.put(UNIT_ID, unitId);
        values.put(UNIT_NAME, unitName);
        database.update(TABLE_DEFAULT, values, null, null);
        return true;
    }

    /**
     * Appends a defaults row without clearing the table. getUser_default still returns only the
     * first row.
     */
    public boolean add_default(LoginBean d) {
        ContentValues values = new ContentValues();
        values.put(TERM_ID, d.termId);
        values.put(VERSION_ID, d.versionId);
        values.put(UNIT_ID, d.unitId);
        values.put(UNIT_NAME, d.unitName);
        values.put(VERSION_NAME, d.versionName);
        values.put(TERM_NAME, d.termName);
        values.put(gradeCategory, d.gradeCategory);
        database.insert(TABLE_DEFAULT, null, values);
        return true;
    }

    /**
     * Reads positions 0 to 6 in table order (term id, version id, unit id, unit name, version
     * name, term name, grade category). An empty table returns a LoginBean with these fields
     * unset.
     */
    public LoginBean getUser_default() {
        LoginBean d = new LoginBean();
        Cursor cursor = database.query(TABLE_DEFAULT, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            d.termId = cursor.getString(0);
            d.versionId = cursor.getString(1);
            d.unitId = cursor.getString(2);
            d.unitName = cursor.getString(3);
            d.versionName = cursor.getString(4);
            d.termName = cursor.getString(5);
            d.gradeCategory = cursor.getString(6);

        } else {
            cursor.close();
        }
        return d;
    }

    /**
     * Empties only the user detail, defaults and server URL tables. Credentials, language, audio,
     * time, guidance and module-time rows are left in place.
     */
    public boolean deleteAllTables() {
        database.execSQL("delete from " + TABLE_USER_DETAIL);
        database.execSQL("delete from " + TABLE_DEFAULT);
        database.execSQL("delete from " + TABLE_SERVER_URL);
        return true;
    }

}
