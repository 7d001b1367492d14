/*
 * The first time the database opens, this creates the sites table and fills it with one row per
 * catalogue line, all inside a single batch. onUpgrade drops the table and runs onCreate again, so
 * any favourite flags stored in the rows are lost when the version goes up. Failures from creating
 * the table or reading the catalogue are rethrown as RuntimeException.
 */
package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Creates the sites table and fills it on first run from the catalogue in res/raw/sites.csv
 * (idSite;shortText;URL;iconText;iconColor;idCountry;groupName, '#' lines are comments).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "diarios.db";
	/**
	 * Raising this number makes the helper call onUpgrade, which rebuilds the catalogue.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Sites.class);
			final Dao<Sites, Integer> dao = getSitesDao();
			// callBatchTasks turns auto-commit off for the inserts, so the rows aren't committed
			// one at a time.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					loadCatalogue(dao);
					return null;
				}
			});
		} catch (Exception e) {
			// Rethrowing makes opening the database fail instead of carrying on with a partly
			// filled table.
			throw new RuntimeException("Can't create the database", e);
		}
	}

	private void loadCatalogue(Dao<Sites, Integer> dao) throws IOException, SQLException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.sites), "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				// A line is skipped as a comment only when '#' is its very first character; an
				// indented '#' line is read as data.
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				// The -1 limit keeps trailing empty fields. Example: "5;Name;url;;;2;Group" splits
				// into 7 fields, with f[3] and f[4] empty, and those become null. A non-numeric id
				// or country throws NumberFormatException.
				String[] f = line.split(";", -1);
				dao.create(new Sites(Integer.parseInt(f[0]), f[1], f[2], emptyToNull(f[3]),
						emptyToNull(f[4]), Integer.parseInt(f[5]), f[6]));
			}
		} finally {
			reader.close();
		}
	}

	private static String emptyToNull(String value) {
		// Empty icon fields are stored as null, so code reading them only has to test for null.
		return value.isEmpty() ? null : value;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// true makes the drop ignore errors, such as when the table does not exist.
			TableUtils.dropTable(connectionSource, Sites.class, true);
		} catch (SQLException e) {
			throw new RuntimeException("Can't upgrade the database", e);
		}
		onCreate(database, connectionSource);
	}

	Dao<Sites, Integer> getSitesDao() throws SQLException {
		return getDao(Sites.class);
	}
}
