/*
 * Opens the local pririto.db through OrmLite, using the application instance as context, so it can
 * only be built after the Application's onCreate. onCreate makes the Order table, and onUpgrade
 * drops and recreates it, discarding every stored row. clearTable empties the table of the given
 * class but keeps its schema.
 */
package com.pririto.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pririto.GuZhiApplication;
import com.pririto.model.Order;

import java.sql.SQLException;

/**
 * 本地数据库: 已打印订单表
 */
public class CommentSQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "pririto.db";
	private static final int DATABASE_VERSION = 1;

	public CommentSQLiteHelperOrm() {
		super(GuZhiApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Order.class);
		} catch (SQLException e) {
			// SQLException is checked and these callbacks cannot declare it, so it is wrapped to
			// make the database open fail.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Order.class, true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(database, connectionSource);
	}

	public void clearTable(Class clazz) throws SQLException {
		TableUtils.clearTable(getConnectionSource(), clazz);
	}
}
