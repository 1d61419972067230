package com.m2.util;

import android.database.Cursor;
import android.util.Log;

import com.m2.db.Column;
import com.m2.db.Table;

import java.lang.reflect.Field;

/**
 * SQLite用ユーティリティ.
 *
 */
public final class SqliteUtil {

	/** ログ出力用タグ名 */
	private static final String TAG = SqliteUtil.class.getSimpleName();

	/**
	 * コンストラクタ.
	 */
	private SqliteUtil() { }

	/**
	 * 指定のクラスから生成すべきテーブルのCREATE TABLEを実行するSQL(DDL)を取得する.
	 * <p>PRIMARY KEY制約を設計する場合は<code>Column</code>の<code>primaryKey</code>属性に
	 * trueを指定すること。</p>
	 *
	 * @param clazz テーブルに対応するクラス
	 * @return SQLite用のCREATE TABLE文(DDL)
	 */
	public static String getCreateTableSql(Class<?> clazz) {
		Field[] fields = clazz.getDeclaredFields();
		final String[] columns = new String[fields.length];
		// A class with no declared fields is rejected before any SQL is built.
		if (columns.length == 0) throw new RuntimeException("");

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(getTableName(clazz));
		sb.append("(");

		StringBuilder uniqueBuf = new StringBuilder();
		boolean hasColumn = false;

		for (int i = 0; i < fields.length; i++) {
			Column column = fields[i].getAnnotation(Column.class);
			// Fields without @Column are skipped, so the columns array keeps null at their index.
			if (column == null) continue;
			// 2つ目以降のカラムの前に区切りを入れる
			if (hasColumn) sb.append(",");
			hasColumn = true;
			sb.append(column.name()).append(" ").append(column.type().name());

			if (column.notNull()) sb.append(" NOT NULL");
			if (column.primaryKey()) sb.append(" PRIMARY KEY");

			// カラムに対応するJavaクラスのフィールド名を控えておく
			columns[i] = fields[i].getName();

			// 複合UNIQUE制約
			if (column.unique()) {
				// Every unique column joins one composite UNIQUE constraint, not one constraint
				// per column; for columns a and b this gives ", UNIQUE(a,b)".
				uniqueBuf.append(column.name()).append(",");
			}
		}

		// 複合UNIQUE制約
		if (uniqueBuf.length() > 0) {
			sb.append(", UNIQUE(");
			// This drops the trailing comma left by the loop.
			sb.append(uniqueBuf.substring(0, uniqueBuf.length() - 1));
			sb.append(")");
		}
		sb.append(")");

		Log.d(TAG, "[getCreateTableSql] return:" + sb.toString());
		return sb.toString();
	}

	/**
	 * 指定のクラスに対応するテーブル名を取得する.
	 *
	 * @param clazz テーブルに対応するクラスを指定する（オブジェクトではない）
	 * @return テーブル名
	 */
	public static String getTableName(Class<?> clazz) {
		if (clazz == null) throw new IllegalArgumentException("clazzは必須です。");

		final Table table = clazz.getAnnotation(Table.class);
		if (table == null) {
			throw new IllegalArgumentException("@Tableが付与されていません。 " + clazz.getName());
		}

		final String tableName = table.name();
		// Both an absent @Table and an empty name are rejected, so callers always get a usable
		// name.
		if (StringUtil.isEmpty(tableName)) {
			throw new IllegalArgumentException("@Tableのname属性は必須です。");
		}

		Log.d(TAG, "[getTableName] return:" + tableName);
		return tableName;
	}

	/**
	 * Cursorを指定のクラスのインスタンスに変換する.
	 * <p>指定のClassの各フィールドの名前と同じCursorカラム名を取得できれば、フィールド値を
	 * 設定する。</p>
	 *
	 * @param <T> 変換先の型
	 * @param clazz 変換先のクラス
	 * @param c 変換元のCursor
	 * @return 値を設定したインスタンス
	 */
	public static <T> T toObject(Class<T> clazz, Cursor c) {
		T newObj;
		try {
			// This needs an accessible no-argument constructor; any failure is rethrown unchecked.
			newObj = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		final String[] columnNames = c.getColumnNames();
		for (String colmnName : columnNames) {
			Field field;
			try {
				// The camelized column name is tried first, then the raw name; getField sees only
				// public fields, inherited ones included.
				field = clazz.getField(StringUtil.camelize(colmnName));
			} catch (NoSuchFieldException e) {
				try {
					field = clazz.getField(colmnName);
				} catch (NoSuchFieldException e2) {
					Log.w(TAG, "No such field: " + clazz.getName() + "." + colmnName);
					continue;
				}
			}

			int columnIndex = c.getColumnIndex(colmnName);
			final Object value;

			final String fileTypeName = field.getType().getName();
			if (fileTypeName.equals(String.class.getName())) {
				value = c.getString(columnIndex);
			} else if (fileTypeName.equals(Short.class.getName()) || fileTypeName.equals("short")) {
				value = c.getShort(columnIndex);
			} else if (fileTypeName.equals(Integer.class.getName()) || fileTypeName.equals("int")) {
				value = c.getInt(columnIndex);
			} else if (fileTypeName.equals(Long.class.getName()) || fileTypeName.equals("long")) {
				value = c.getLong(columnIndex);
			} else if (fileTypeName.equals(Float.class.getName()) || fileTypeName.equals("float")) {
				value = c.getFloat(columnIndex);
			} else if (fileTypeName.equals(Double.class.getName()) || fileTypeName.equals("double")) {
				value = c.getDouble(columnIndex);
			} else if (fileTypeName.equals(Boolean.class.getName()) || fileTypeName.equals("boolean")) {
				// Booleans are read as text: "0" gives false, any other non-empty value gives
				// true.
				String val = c.getString(columnIndex);
				if (val != null && val.length() > 0) {
					value = (val.equals("0") ? false : true);
				} else {
					// 空文字/nullの場合はnullを設定する
					value = null;
				}
			} else {
				// Field types outside this list are set to null; primitive ones keep their default.
				value = null;
			}

			try {
				// プリミティブ型のフィールドにはnullを設定できないため初期値のままとする
				if (value != null || !field.getType().isPrimitive()) field.set(newObj, value);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return newObj;
	}
}
