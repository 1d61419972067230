/*
 * Serves the app's SQLite tables (tasks, task logs, system key/values, system events, actions,
 * widget tasks, limitations) through one ContentProvider. Each call maps its URI to an integer
 * code with sUriMatcher. It then turns that code into a table name and, for change notices, a
 * canonical content URI, and runs the SQL on the one writable database opened in onCreate. Reads
 * on collection URIs register that content URI on the cursor, and writes call notifyChange so
 * those cursors can reload. The nested DatabaseHelper creates the schema and a sample task on
 * first open, and steps older schemas forward in onUpgrade; applyBatch wraps a batch in one
 * transaction on the same connection.
 */
package com.calvetia.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.calvetia.R;
import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;

import java.util.ArrayList;

/**
 * アプリ内共有する単一のコンテントプロバイダ
 */
public class CalvetiaContentProvider extends ContentProvider {

  public static final String TAG = CalvetiaContentProvider.class.getSimpleName();
  public static final String AUTHORITY = "com.calvetia.content.CalvetiaContentProvider";
  static final String TABLE_NAME_TASK          = "task";
  static final String TABLE_NAME_TASK_LOG      = "task_log";
  static final String TABLE_NAME_SYSTEM        = "system";
  static final String TABLE_NAME_SYSTEM_EVENT_LOG = "system_event_log";
  static final String TABLE_NAME_ACTION        = "action";
  static final String TABLE_NAME_WIDGET_TASK   = "widget_task";
  static final String TABLE_NAME_LIMIT         = "limitation";

  private static final String DATABASE_NAME = "calvetia.db";
  /**
   * Schema version handed to DatabaseHelper; raising it makes the next open call onUpgrade, so
   * each raise needs a matching oldVersion < N step there.
   */
  private static final int DATABSE_VERSION = 21;

  /**
   * Created in onCreate and used only to obtain mDb.
   */
  private DatabaseHelper mOpenHelper;
  /**
   * Maps an incoming URI to one of the int codes below; a URI that matches nothing gives NO_MATCH
   * (-1), which every switch in this class sends to an exception.
   */
  private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  // タスク
  private static final int TASKS = 1;
  /**
   * The "#" pattern for this code matches only a numeric segment, so "task/add" and
   * "task/last_sequence" do not collide with it; the codes only need to stay distinct.
   */
  private static final int TASK_ID = 2;
  private static final int TASK_ADD = 8;
  private static final int TASK_LAST_SEQUENCE = 95;
  // タスクログ
  private static final int TASK_LOG = 12;
  // システム情報
  private static final int SYSTEM = 23;
  // システムイベントログ
  private static final int SYSTEM_EVENT_LOG = 96;
  // 行動
  private static final int ACTION = 42;
  // ウィジェットタスク
  private static final int WIDGET_TASK = 43;
  // 制約
  private static final int LIMIT = 44;

  static {
    // Patterns are registered under CalvetiaContent.AUTHORITY, so incoming URIs are matched
    // against that authority.
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_TASK,          TASKS);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_TASK+"/#",     TASK_ID);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_TASK+"/add",   TASK_ADD);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_TASK+"/last_sequence", TASK_LAST_SEQUENCE);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_TASK_LOG,      TASK_LOG);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_SYSTEM,        SYSTEM);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_SYSTEM_EVENT_LOG, SYSTEM_EVENT_LOG);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_ACTION,        ACTION);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_WIDGET_TASK,   WIDGET_TASK);
    sUriMatcher.addURI(CalvetiaContent.AUTHORITY, TABLE_NAME_LIMIT,         LIMIT);
  }

  @Override
  public boolean onCreate() {
    // Opening the writable database here runs DatabaseHelper.onCreate or onUpgrade on first
    // access, so the schema is ready before any call reaches mDb.
    mOpenHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABSE_VERSION);
    mDb = mOpenHelper.getWritableDatabase();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    if (uri == null) {
      throw new IllegalArgumentException("uriは必須です");
    }

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    Cursor c = null;
    int match = sUriMatcher.match(uri);
    switch (match) {
      case TASK_ID:
        qb.setTables(TABLE_NAME_TASK);
        // Limits the row to the id at the end of the URI and ANDs the caller's selection in
        // parentheses, e.g. task/5 with "state = ?" becomes "_id = 5 AND (state = ?)"; no
        // notification URI is set on this cursor.
        String where = BaseColumns._ID + " = " + ContentUris.parseId(uri) +
                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" :"");
        c = qb.query(mDb, projection, where, selectionArgs, null, null, sortOrder);
        break;
      case TASK_LAST_SEQUENCE:
        // Ignores projection, selection and sort order and returns one row with one column, the
        // largest task _id; SQL max gives NULL when the table is empty.
        String sql = "select max(_id) from " + TABLE_NAME_TASK + ";";
        c = mDb.rawQuery(sql, null);
        break;
      default:
        // TASK_ADD and unmatched URIs also reach this branch, where getMatchTableName throws
        // IllegalArgumentException.
        qb.setTables(getMatchTableName(match));
        c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the table's canonical URI, so a notifyChange on it or on a URI below
        // it, such as an insert's URI with an appended id, lets observers reload.
        c.setNotificationUri(getContext().getContentResolver(), getMatchUri(match));
        break;
    }

    return c;
  }

  /**
   * Shared by query, insert, update and delete; TASKS and TASK_ID both map to the task table, and
   * any other code, including TASK_ADD, TASK_LAST_SEQUENCE and NO_MATCH, throws.
   */
  private String getMatchTableName(int contentId) {
    String tableName;
    switch (contentId) {
      case TASKS:
      case TASK_ID:
        tableName = TABLE_NAME_TASK;
        break;
      case TASK_LOG:
        tableName = TABLE_NAME_TASK_LOG;
        break;
      case SYSTEM:
        tableName = TABLE_NAME_SYSTEM;
        break;
      case SYSTEM_EVENT_LOG:
        tableName = TABLE_NAME_SYSTEM_EVENT_LOG;
        break;
      case ACTION:
        tableName = TABLE_NAME_ACTION;
        break;
      case WIDGET_TASK:
        tableName = TABLE_NAME_WIDGET_TASK;
        break;
      case LIMIT:
        tableName = TABLE_NAME_LIMIT;
        break;
      default:
        throw new IllegalArgumentException("Unkown contentId: " + contentId);
    }

    return tableName;
  }

  /**
   * Gives the canonical URI for cursor notifications and some insert notices; it has no TASK_ID
   * case, so only collection codes are accepted.
   */
  private Uri getMatchUri(int contentId) {
    Uri uri;
    switch (contentId) {
      case TASKS:
        uri = CalvetiaContent.Tasks.CONTENT_URI;
        break;
      case TASK_LOG:
        uri = CalvetiaContent.TaskLog.CONTENT_URI;
        break;
      case SYSTEM:
        uri = CalvetiaContent.System.CONTENT_URI;
        break;
      case SYSTEM_EVENT_LOG:
        uri = CalvetiaContent.SystemEventLog.CONTENT_URI;
        break;
      case ACTION:
        uri = CalvetiaContent.Action.ACTIONS_URI;
        break;
      case WIDGET_TASK:
        uri = CalvetiaContent.WidgetTask.CONTENT_URI;
        break;
      case LIMIT:
        uri = CalvetiaContent.Limit.CONTENT_URI;
        break;
      default:
        throw new IllegalArgumentException("Unkown contentId: " + contentId);
    }

    return uri;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if (uri == null || values == null) {
      throw new IllegalArgumentException("引数が不正です");
    }

    LogUtil.d(TAG, "[insert] uri: " + uri.toString());

    int match = sUriMatcher.match(uri);
    Uri resultUri = null;
    switch (match) {
      // For these tables the notice URI is built from the URI the caller passed, so the returned
      // URI keeps the caller's form.
      case TASKS:
      case ACTION:
      case WIDGET_TASK:
      case LIMIT:
        resultUri = insert(getMatchTableName(match), values, uri);
        break;
      // For these tables the notice URI and returned URI are built from the canonical content URI
      // instead of the caller's URI.
      case TASK_LOG:
      case SYSTEM:
      case SYSTEM_EVENT_LOG:
        resultUri = insert(getMatchTableName(match), values, getMatchUri(match));
        break;
      default:
        throw new IllegalArgumentException("Unkown URI. -> " + uri);
    }

    return resultUri;
  }

  /**
   * Inserts one row and returns the base URI with the new row id appended, e.g. a base ending in
   * /action and row 7 give /action/7; that same URI goes to notifyChange.
   */
  private Uri insert(String tableName, ContentValues values, Uri nortifUri) {
    long rowId = mDb.insert(tableName, null, values);
    // SQLiteDatabase.insert returns -1 on failure, so a non-positive id is raised as
    // SQLiteException rather than returned.
    if (rowId <= 0) {
      throw new SQLiteException("登録に失敗しました tableName: " + tableName);
    }

    Uri notifyUri = ContentUris.withAppendedId(nortifUri, rowId);
    getContext().getContentResolver().notifyChange(notifyUri, null);

    return notifyUri;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    if (uri == null || values == null) {
      throw new IllegalArgumentException("uri, valuesは必須です");
    }

    int updatedRows = 0;
    int match = sUriMatcher.match(uri);
    // TASK_ID has no case here, so single-task updates go through TASKS with a selection such as
    // "_id = ?".
    switch (match) {
      case TASKS:
        updatedRows = mDb.update(TABLE_NAME_TASK, values, selection
            , selectionArgs);
        LogUtil.d(TAG, "[update] updated rows: " + updatedRows + ", uri: " + uri.toString());
        // Task updates notify the canonical task URI whatever URI was passed, while the other
        // tables notify the caller's URI.
        getContext().getContentResolver().notifyChange(CalvetiaContent.Tasks.CONTENT_URI, null);
        break;
      case TASK_LOG:
      case SYSTEM:
      case ACTION:
      case WIDGET_TASK:
      case LIMIT:
      case SYSTEM_EVENT_LOG:
        updatedRows = mDb.update(getMatchTableName(match), values, selection
                , selectionArgs);
        LogUtil.d(TAG, "[update] updated rows: " + updatedRows + ", uri: " + uri.toString());
        getContext().getContentResolver().notifyChange(uri, null);
        break;
      default:
        throw new IllegalArgumentException("Unkown URI. -> " + uri);
    }

    return updatedRows;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    if (uri == null) {
      throw new IllegalArgumentException("uriは必須です");
    }

    int deletedRows = 0;
    int match = sUriMatcher.match(uri);
    // The caller's selection is passed straight to SQLite, so a null selection deletes every row
    // of the matched table.
    switch (match) {
      case ACTION:
      case WIDGET_TASK:
      case LIMIT:
      case SYSTEM:
      case TASKS:
      case SYSTEM_EVENT_LOG:
        deletedRows = mDb.delete(getMatchTableName(match), selection, selectionArgs);
        LogUtil.d(TAG, "[delete] deleted rows: " + deletedRows + ", uri: " + uri.toString());
        getContext().getContentResolver().notifyChange(uri, null);
        break;
      // The id is read from the second path segment, e.g. task/5 gives 5, and any selection is
      // ANDed in as in query.
      case TASK_ID:
        deletedRows = mDb.delete(TABLE_NAME_TASK, BaseColumns._ID + " = " + uri.getPathSegments().get(1) +
                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" :"")
            , selectionArgs);
        LogUtil.d(TAG, "[delete] deleted rows: " + deletedRows + ", uri: " + uri.toString());
        getContext().getContentResolver().notifyChange(CalvetiaContent.Tasks.CONTENT_URI, null);
        break;
      case TASK_LOG:
        // Removes the oldest task log rows first, by ascending rowid; the selection string is not
        // used in this branch.
        StringBuilder sql = new StringBuilder();
        sql.append(" delete from ");
        sql.append(TABLE_NAME_TASK_LOG);
        sql.append(" where ");
        sql.append(" _id in ( ");
        sql.append(" select _id from ");
        sql.append(TABLE_NAME_TASK_LOG);
        sql.append(" order by rowid asc ");
        // With arguments, selectionArgs supplies the bound limit, e.g. {"100"} removes the 100
        // oldest rows; without them the subquery has no limit and every log row goes. execSQL
        // reports no count, so this branch returns 0.
        if (selectionArgs != null && selectionArgs.length > 0) {
          sql.append(" limit ? )");
          mDb.execSQL(sql.toString(), selectionArgs);
        } else {
          sql.append( " ) ");
          mDb.execSQL(sql.toString());
        }
        break;
      default:
        throw new IllegalArgumentException("Unkown URI. -> " + uri);
    }

    // Runs after every matched branch, including TASK_LOG, which sends no notice inside the
    // switch.
    getContext().getContentResolver().notifyChange(uri, null);

    return deletedRows;
  }

  @Override
  public String getType(Uri uri) {
    // Only task URIs have MIME types; every other URI, valid table URIs included, throws
    // IllegalArgumentException.
    int match = sUriMatcher.match(uri);
    String mineType;
    switch (match) {
      case TASKS:
        mineType = CalvetiaContent.Tasks.CONTENT_TYPE;
        break;
      case TASK_ID:
        mineType = CalvetiaContent.Tasks.CONTENT_TASK_TYPE;
        break;
      default:
        throw new IllegalArgumentException("Unkown URI. -> " + uri);
    }

    return mineType;
  }

  /**
   * Opened once in onCreate and shared by every call and by applyBatch's transaction.
   */
  private SQLiteDatabase mDb;

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
          throws OperationApplicationException {
    // super.applyBatch runs each operation through this provider's insert, update and delete,
    // which all use mDb, so they share this transaction; if any throws, setTransactionSuccessful
    // is skipped and endTransaction rolls everything back.
    mDb.beginTransaction();
    Log.d(TAG, "[applyBatch] beginTransaction");
    try {
      final ContentProviderResult[] result = super.applyBatch(operations);
      // Only marks the batch for commit; the commit itself happens in endTransaction in the
      // finally block.
      mDb.setTransactionSuccessful();
      Log.d(TAG, "[applyBatch] setTransactionSuccessful");
      return result;
    } finally {
      mDb.endTransaction();
      Log.d(TAG, "[applyBatch] endTransaction");
    }
  }

  /**
   * SQLiteOpenHelper calls onCreate or onUpgrade from getWritableDatabase, so this helper decides
   * the schema the provider sees.
   */
  static class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept to read string resources for the sample task in insertInitData.
     */
    private Context mContext;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
      mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Tables must exist before insertInitData writes the sample task and its action.
      createTable(db);
      insertInitData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.d(TAG, "[onUpgrade] oldVersion: " + oldVersion + ", newVersion: " + newVersion);

      // Each step is gated only on oldVersion, so one call chains every later step in the order
      // written, e.g. oldVersion 10 runs upgradeVer16, the drop below, then upgradeVer18 to
      // upgradeVer21, while oldVersion 20 runs only upgradeVer21.
      if (oldVersion < 16) {
        CalvetiaDbUpgradeHelper.upgradeVer16(db, oldVersion, newVersion);
      }

      if (oldVersion < 6) {
        CalvetiaDbUpgradeHelper.upgradeVer6(db, oldVersion, newVersion);
      }

      if (oldVersion < 10) {
        CalvetiaDbUpgradeHelper.upgradeVer10(db, oldVersion, newVersion);
      }

      // テーブルsystem_event_logが存在しない場合は無視する
      if (oldVersion == 10) {
        Log.i("Calvetia", "database upgrade, target version -> 10");
        // The drop throws SQLiteException when the table does not exist; it is logged and
        // swallowed so the remaining steps still run.
        try {
          String sql = "drop table " + TABLE_NAME_SYSTEM_EVENT_LOG;
          db.execSQL(sql);
        } catch (SQLiteException e) {
          Log.i("Calvetia", "It don't needs upgrade.");
        }
      }

      if (oldVersion < 18) {
        CalvetiaDbUpgradeHelper.upgradeVer18(db, oldVersion, newVersion);
      }

      if (oldVersion < 19) {
        CalvetiaDbUpgradeHelper.upgradeVer19(db, oldVersion, newVersion);
      }

      if (oldVersion < 20) {
        CalvetiaDbUpgradeHelper.upgradeVer20(db, oldVersion, newVersion);
      }

      if (oldVersion < 21) {
        CalvetiaDbUpgradeHelper.upgradeVer21(db, oldVersion, newVersion);
      }
    }

    /**
     * All seven tables are created in one transaction, so a failure leaves none of them behind.
     */
    private void createTable(SQLiteDatabase db) {
      String sqlTask = "create table " + TABLE_NAME_TASK + " (" +
              BaseColumns._ID + " integer primary key autoincrement," +
              // タスク名
              "name" + " text not null," +
              // タスクの説明分
              "description" + " text," +
              // 発動条件
              "trigger" + " integer not null," +
              // タスクの状態
              "state" + " integer not null," +
              // 繰り返し
              "repeat" + " text," +
              // トリガーデータ
              "trigger_data" + " text not null" +
              ");";

      String sqlTaskLog =  "create table " + TABLE_NAME_TASK_LOG + " (" +
              BaseColumns._ID + " integer primary key autoincrement," +
              // タスクID
              "task_id" + " integer not null," +
              // タスク名
              "task_name" + " text," +
              // 実行日時
              "datetime" + " integer not null," +
              // トリガーの条件タイプ
              "trigger_type" + " integer not null," +
              // メッセージ
              "message" + " text," +
              // ステータス
              "status" + " integer," +
              // 実行したAction1
              "action_1" + " integer," +
              // 実行したAction2
              "action_2" + " integer," +
              // 実行したAction3
              "action_3" + " integer" +
              ");";

      String sqlSystem =  "create table " + TABLE_NAME_SYSTEM + " (" +
              BaseColumns._ID + " integer primary key autoincrement," +
              // システムキー
              "key" + " text not null," +
              // システム値
              "value" + " text not null" +
              ");";

      String sqlWidgetTask = "create table " + TABLE_NAME_WIDGET_TASK + " (" +
          BaseColumns._ID + " integer primary key autoincrement," +
          "app_widget_id" + " integer not null," +
          "name" + " text not null," +
          "action" + " text" +
          ");";

      String sqlLimit = "create table " + TABLE_NAME_LIMIT + " (" +
          BaseColumns._ID + " integer primary key autoincrement," +
          "task_id" + " integer not null," +
          "type" + " text not null," +
          "data" + " text" +
          ");";

      String sqlSystemEventLog = "create table " + TABLE_NAME_SYSTEM_EVENT_LOG + " (" +
          BaseColumns._ID + " integer primary key autoincrement," +
          "datetime" + " text," +
          "event_name" + " text," +
          "message" + " text" +
          ");";

      db.beginTransaction();
      try {
        db.execSQL(sqlTask);
        // The action table uses the shared SQL_CREATE_ACTION constant; the others use the local
        // strings above.
        db.execSQL(SQL_CREATE_ACTION);
        db.execSQL(sqlTaskLog);
        db.execSQL(sqlSystem);
        db.execSQL(sqlWidgetTask);
        db.execSQL(sqlLimit);
        db.execSQL(sqlSystemEventLog);

        db.setTransactionSuccessful();
      } catch (Exception e) {
        // Rethrown unchecked so onCreate does not complete; the finally block still ends the
        // transaction without commit.
        throw new RuntimeException(e);
      } finally {
        db.endTransaction();
      }
    }

    private void insertInitData(SQLiteDatabase db) {
      // Sets minute slot 0 and hour slot 12 to "1"; the calendar's trigger type and JSON become
      // the sample task's trigger columns below.
      TriggerCalendar cal = new TriggerCalendar();
      cal.minute[0] = "1";
      cal.hour[12] = "1";

      NotificationAction action = new NotificationAction();
      action.message = mContext.getString(R.string.sample_task_message);
      action.soundOn = Flg.OFF.getCode();
      action.vibrationOn = Flg.OFF.getCode();
      action.ledOn = Flg.OFF.getCode();

      ContentValues taskCv = new ContentValues();
      taskCv.put("name", mContext.getString(R.string.sample_task_name));
      taskCv.put("repeat", Flg.ON.getCode());
      taskCv.put("state", CalvetiaContent.Tasks.State.START.getCode());
      taskCv.put("trigger", cal.getTriggerType().getCode());
      taskCv.put("trigger_data", cal.toJson());
      // The new row id links the sample action to this task; both inserts go straight to db, so no
      // change notices are sent.
      long taskId = db.insert(TABLE_NAME_TASK, null, taskCv);

      ContentValues actionCv = new ContentValues();
      actionCv.put("task_id", taskId);
      actionCv.put("type", CalvetiaContent.Action.ActionType.NOTIFICATION.getCode());
      actionCv.put("data", action.toJson());
      db.insert(TABLE_NAME_ACTION, null, actionCv);
    }

    /**
     * Package-visible table definitions; createTable uses SQL_CREATE_ACTION, and the limit and
     * widget task statements below match the ones createTable builds inline.
     */
    static final String SQL_CREATE_ACTION =
          "create table " + TABLE_NAME_ACTION + " (" +
            BaseColumns._ID + " integer primary key autoincrement," +
            // タスクID
            "task_id" + " integer not null," +
            // タイプ
            "type" + " text not null," +
            // データ
            "data" + " text" +
            ");";
    static final String SQL_CREATE_LIMIT = "create table " + TABLE_NAME_LIMIT + " (" +
        BaseColumns._ID + " integer primary key autoincrement," +
        "task_id" + " integer not null," +
        "type" + " text not null," +
        "data" + " text" +
        ");";
    static final String SQL_CREATE_WIDGET_TASK = "create table " + TABLE_NAME_WIDGET_TASK + " (" +
        BaseColumns._ID + " integer primary key autoincrement," +
        "app_widget_id" + " integer not null," +
        "name" + " text not null," +
        "action" + " text" +
        ");";
  }

}
