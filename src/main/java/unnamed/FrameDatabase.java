/*
 * Wraps one SQLite file, frames.db, behind a process-wide helper. The first open runs every
 * statement of the frames.sql asset to build the schema and seed rows. After that, the three query
 * methods read frames, template components and template texts. Each copies cursor rows into plain
 * objects, so nothing refers back to the database once it returns. getInstance must be used, as
 * the constructor is private.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The frames and their components. The schema and the DEFAULT rows ship as the asset frames.sql,
 * run once when the database is first made.
 */
public class FrameDatabase extends SQLiteOpenHelper {
    /**
     * One helper per process, bound to the application context so it outlives any screen that
     * asked for it.
     */
    private static FrameDatabase instance;
    private final Context context;

    private FrameDatabase(Context context) {
        // Database version 1; the empty onUpgrade means raising it would leave existing tables as
        // they are.
        super(context, "frames.db", null, 1);
        this.context = context;
    }

    public static synchronized FrameDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FrameDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream is = context.getAssets().open("frames.sql")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            String sql = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
            // A statement splits only where a semicolon is followed directly by a newline; a
            // semicolon followed by a carriage return or anything else does not split.
            for (String statement : sql.split(";\n")) {
                // Blank pieces, such as whatever follows the final semicolon, are skipped rather
                // than executed.
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // Creation runs inside a transaction, so a missing or unreadable asset rolls it back
            // and the next open tries again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Frames of one type ("DEFAULT" or "USER") in id order.
     */
    public ArrayList<FrameInfo> getFrames(String type) {
        ArrayList<FrameInfo> frames = new ArrayList<>();
        // try-with-resources closes the cursor even if a row read throws.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, type, resource, thumbnail FROM frames WHERE type = ? ORDER BY id",
                new String[]{type})) {
            while (c.moveToNext()) {
                frames.add(new FrameInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return frames;
    }

    /**
     * A template's components of one type ("SHAPE" or "STICKER") in stacking order.
     */
    public ArrayList<StickerInfo> getComponents(int templateId, String type) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, type, res_name, pos_x, pos_y, width,"
                        + " height, rotation, color, opacity, ord FROM components WHERE template_id = ? AND type = ?"
                        + " ORDER BY ord",
                new String[]{String.valueOf(templateId), type})) {
            while (c.moveToNext()) {
                // Column i of the select feeds the setter in the same order, so the select list
                // and the reads must change together.
                StickerInfo si = new StickerInfo();
                si.setComponentId(c.getInt(0));
                si.setType(c.getString(1));
                si.setResName(c.getString(2));
                si.setPosX(c.getFloat(3));
                si.setPosY(c.getFloat(4));
                si.setWidth(c.getInt(5));
                si.setHeight(c.getInt(6));
                si.setRotation(c.getFloat(7));
                si.setColor(c.getInt(8));
                si.setOpacity(c.getInt(9));
                si.setOrder(c.getInt(10));
                list.add(si);
            }
        }
        return list;
    }

    /**
     * A template's texts in stacking order.
     */
    public ArrayList<TextInfo> getTexts(int templateId) {
        ArrayList<TextInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT txt, font_name, text_color, text_alpha,"
                        + " shadow_color, shadow_prog, bg_drawable, bg_color, bg_alpha, pos_x, pos_y, width,"
                        + " height, rotation, ord FROM texts WHERE template_id = ? ORDER BY ord",
                new String[]{String.valueOf(templateId)})) {
            while (c.moveToNext()) {
                // Fifteen columns are read by index; adding one means renumbering every read after
                // it.
                TextInfo ti = new TextInfo();
                ti.setText(c.getString(0));
                ti.setFontName(c.getString(1));
                ti.setTextColor(c.getInt(2));
                ti.setTextAlpha(c.getInt(3));
                ti.setShadowColor(c.getInt(4));
                ti.setShadowProg(c.getInt(5));
                ti.setBgDrawable(c.getString(6));
                ti.setBgColor(c.getInt(7));
                ti.setBgAlpha(c.getInt(8));
                ti.setPosX(c.getFloat(9));
                ti.setPosY(c.getFloat(10));
                ti.setWidth(c.getInt(11));
                ti.setHeight(c.getInt(12));
                ti.setRotation(c.getFloat(13));
                ti.setOrder(c.getInt(14));
                list.add(ti);
            }
        }
        return list;
    }
}
