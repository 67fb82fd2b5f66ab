/*
 * Keeps the SDK's SQLite database with two tables: ad units keyed by id, and one progress row per
 * ad id holding a close type and a position. AdUnitRepository works on the units table through
 * this helper. ProgressStore, an inner class, reads and writes the progress table through the
 * helper's own database connections.
 */
package com.dallero.sdk.data.local.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.local.store.repository.AdUnitRepository;
import com.dallero.sdk.data.local.tracking.Tracker;

/**
 * The SDK's database: the token's ad units and the progress of shown videos.
 */
public class AdStore extends SQLiteOpenHelper {
    private static final String NAME = "dallero_ads.db";
    private static final int VERSION = 1;

    private final Context context;
    private final AdUnitRepository unitRepository;
    private final ProgressStore progressStore;

    private AdStore(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
        unitRepository = new AdUnitRepository(this);
        progressStore = new ProgressStore();
    }

    public static AdStore create(Context context) {
        // The application context is used so that the database helper holds no Activity.
        return new AdStore(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE units (id TEXT PRIMARY KEY, rewarded INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE progress (ad_id INTEGER PRIMARY KEY, close_type INTEGER NOT NULL, progress INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables, so all stored units and progress are lost.
        db.execSQL("DROP TABLE IF EXISTS units");
        db.execSQL("DROP TABLE IF EXISTS progress");
        onCreate(db);
    }

    public Tracker getTracker() {
        // Each call asks Tracker.getInstance for the tracker.
        return Tracker.getInstance(context);
    }

    public AdUnitRepository getAdUnitRepository() {
        return unitRepository;
    }

    public ProgressStore getProgressStore() {
        return progressStore;
    }

    /** How far each shown video got, and how it was closed (1: left before its end). */
    public class ProgressStore {

        public void save(long adId, int closeType, int progress) {
            ContentValues values = new ContentValues();
            values.put("ad_id", adId);
            values.put("close_type", closeType);
            values.put("progress", progress);
            // CONFLICT_REPLACE overwrites an existing row, so launch's save(id, 0, 0) resets any
            // earlier record of that ad.
            getWritableDatabase().insertWithOnConflict("progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** Sets the position of an ad's record; an ad without a record keeps none. */
        public void update(long adId, int position) {
            ContentValues values = new ContentValues();
            values.put("progress", position);
            // Only the progress column changes; without a row for the ad, no row is changed.
            getWritableDatabase().update("progress", values, "ad_id = ?", new String[]{String.valueOf(adId)});
        }

        /** The record of the ad, or null when none was saved. */
        public Record getRecord(long adId) {
            Cursor cursor = getReadableDatabase().query("progress", new String[]{"close_type"},
                    "ad_id = ?", new String[]{String.valueOf(adId)}, null, null, null);
            try {
                // Only close_type is read back; the stored position is not returned.
                return cursor.moveToFirst() ? new Record(cursor.getInt(0)) : null;
            } finally {
                cursor.close();
            }
        }
    }

    public static class Record {
        private final int closeType;

        Record(int closeType) {
            this.closeType = closeType;
        }

        public int getCloseType() {
            return closeType;
        }
    }
}
