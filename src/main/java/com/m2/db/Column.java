package com.m2.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * テーブルのカラム定義. SqliteUtil.getCreateTableSqlがリフレクションで読み取る.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	/**
	 * SQLiteのカラム型. 名前がそのままDDLに出力される.
	 */
	enum Type {
		/**
		 * The constant's name is written into the DDL as is, so renaming one changes the column
		 * type.
		 */
		INTEGER, TEXT, REAL, BLOB
	}

	/** カラム名 */
	String name();

	/** カラム型 */
	Type type() default Type.TEXT;

	/** NOT NULL制約 */
	boolean notNull() default false;

	/** PRIMARY KEY制約 */
	boolean primaryKey() default false;

	/** 複合UNIQUE制約に含める */
	boolean unique() default false;
}
