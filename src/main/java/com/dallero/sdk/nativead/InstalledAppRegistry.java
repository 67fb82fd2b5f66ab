/*
 * Extends SQLiteOpenHelper over a single "apps" table, with an inner Dao for reads and writes. The
 * package column is unique, so a click inserts or replaces that package's row in state CLICKED.
 * The state is later moved by row id. Queries return rows in id order as InstalledApp objects.
 */
package com.dallero.sdk.nativead;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps promoted by clicked ads, one row a package, in a small database. A row's state is
 * CLICKED until the package is installed, then INSTALLED, and REMOVED once it is removed.
 */
public class InstalledAppRegistry extends SQLiteOpenHelper {
    /**
     * These codes are what the state column holds.
     */
    private static final int CLICKED = 0;
    private static final int INSTALLED = 1;
    private static final int REMOVED = 2;

    private static InstalledAppRegistry instance;

    private final Context context;
    private final Dao dao = new Dao();

    private InstalledAppRegistry(Context context) {
        super(context, "dallero_native_apps.db", null, 1);
        this.context = context;
    }

    /** One registry for the application (a new one when the application is another). */
    public static synchronized InstalledAppRegistry getInstance(Context context) {
        // Only the application context is kept, so an activity passed here is never held by the
        // singleton.
        Context application = context.getApplicationContext();
        // Compared by identity, so a different application context replaces the instance.
        if (instance == null || instance.context != application) {
            instance = new InstalledAppRegistry(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing without reuse, and the UNIQUE package constraint is what
        // lets add replace a row.
        db.execSQL("CREATE TABLE apps (id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT UNIQUE,"
                + " token TEXT, ad_token TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Dao getDao() {
        return dao;
    }

    public class Dao {
        /** Records the app of a clicked ad; a later click on the same package replaces it. */
        public void add(String packageName, String token, String adToken) {
            ContentValues values = new ContentValues();
            values.put("package", packageName);
            values.put("token", token);
            values.put("ad_token", adToken);
            values.put("state", CLICKED);
            // With CONFLICT_REPLACE, SQLite deletes the package's old row and inserts a new one.
            // The app therefore gets a new id and its state returns to CLICKED.
            getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public InstalledApp findByPackage(String packageName) {
            List<InstalledApp> apps = find("package = ?", packageName);
            // The unique package column allows at most one row, so the result is that row or null.
            return apps.isEmpty() ? null : apps.get(0);
        }

        /** The apps clicked and not yet installed. */
        public List<InstalledApp> findNotInstalled() {
            return find("state = ?", String.valueOf(CLICKED));
        }

        public void markInstalled(long id) {
            setState(id, INSTALLED);
        }

        public void markRemoved(long id) {
            setState(id, REMOVED);
        }

        private void setState(long id, int state) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            // An unknown id matches no rows, and the update then changes nothing.
            getWritableDatabase().update("apps", values, "id = ?", new String[]{String.valueOf(id)});
        }

        private List<InstalledApp> find(String where, String arg) {
            List<InstalledApp> apps = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query("apps",
                    new String[]{"id", "package", "token", "ad_token"}, where, new String[]{arg},
                    null, null, "id");
            try {
                while (cursor.moveToNext()) {
                    // The columns are read by index, in the order of the projection above.
                    apps.add(new InstalledApp(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3)));
                }
            } finally {
                cursor.close();
            }
            return apps;
        }
    }
}
