package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The lesson data. Each lesson is a table named by its lesson id, with one row per structure: its
 * name in every language (the language keys of Fragment_Settings are the column names) and the
 * drawable, layer and pointer names. The database is built on first open from assets/lessons.sql.
 */
public class Database extends SQLiteOpenHelper {
    private static final String SCRIPT = "lessons.sql";
    private static Database database;
    private final Context context;

    private Database(Context context) {
        super(context, "lessons.db", null, 1);
        this.context = context;
    }

    /**
     * Must run before the first getLessonData, as MainActivity.onCreate does.
     */
    public static void open(Context context) {
        Context appContext = context.getApplicationContext();
        if (database == null || database.context != appContext) {
            if (database != null)
                database.close();
            database = new Database(appContext);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open(SCRIPT)) {
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length)
                read += in.read(bytes, read, bytes.length - read);
            for (String statement : new String(bytes, StandardCharsets.UTF_8).split(";\n"))
                if (!statement.trim().isEmpty())
                    db.execSQL(statement);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there is only one version so far
    }

    /**
     * A new list on each call, one entry per structure of the lesson, with the structure's name in
     * language.
     */
    public static List<LevelData> getLessonData(String tableName, String language) {
        List<LevelData> lessonData = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT \"" + language
                + "\", drawable, layer, pointer FROM \"" + tableName + "\"", null)) {
            while (cursor.moveToNext()) {
                LevelData data = new LevelData();
                data.structure = cursor.getString(0);
                data.drawableName = cursor.getString(1);
                data.layerName = cursor.getString(2);
                data.pointerName = cursor.getString(3);
                lessonData.add(data);
            }
        }
        return lessonData;
    }
}
