/*
 * Follows the routes from the launcher into the creation screen (the frame grid, the random frame,
 * a picked photo used as a frame and saved user frames) and checks the frame database queries
 * behind them. These routes share static state: the database singleton, AppSettings.templateFlag
 * and selectedTemplateIndex, ActivityTemplate.canLaunch and the launcher's userFrameBitmap. reset
 * puts all of it back before each test, so no flag, index or cached bitmap carries over into the
 * next. Activities are chained by hand: an intent captured from one screen builds the next, and
 * results are fed back with receiveResult. Native graphics mode keeps bitmap sizes and pixels
 * real.
 */
package com.torlanor.photoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.torlanor.photoeditor.confetti.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTemplateTest {

    @Before
    public void reset() throws Exception {
        // Clearing the private static instance field means the next getInstance cannot hand back a
        // helper built in an earlier test.
        java.lang.reflect.Field f = FrameDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AppSettings.templateFlag = false;
        AppSettings.selectedTemplateIndex = 0;
        ActivityTemplate.canLaunch = true;
        ActivityMugGamesMain.userFrameBitmap = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static ActivityPictureCreate create(Intent i) {
        ActivityPictureCreate a = Robolectric.buildActivity(ActivityPictureCreate.class, i).setup().get();
        idle();
        return a;
    }

    private static ViewGroup group(Activity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    private static Bitmap shownFrame(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.frame)).getDrawable()).getBitmap();
    }

    /**
     * Builds a fresh launcher on each call, clicks one of its buttons and returns the intent it
     * started, or null if it started none.
     */
    private static Intent launch(int button) {
        ActivityMugGamesMain main = Robolectric.buildActivity(ActivityMugGamesMain.class).setup().get();
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Runs the template grid with the given intent and clicks a cell; the returned grid's context
     * is the template activity, which callers use to read what it started or the result it set.
     */
    private static GridView tapCell(Intent i, int pos) {
        Activity t = Robolectric.buildActivity(ActivityTemplate.class, i).setup().get();
        idle();
        GridView grid = (GridView) ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
        // The real cell view is passed because the launched intent carries that view's on-screen
        // bounds.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        return grid;
    }

    private static File file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Returns PNG bytes in memory, so callers can write them to a file or place them in a
        // SavedFrame.
        return out.toByteArray();
    }

    @Test
    public void framesButtonOpensGridWhoseTapShowsFrameWithSlotsStickersTexts() {
        Intent grid = launch(R.id.btn_frames);
        // The frames button sets templateFlag before opening the grid.
        assertTrue(AppSettings.templateFlag);
        assertEquals(ActivityTemplate.class.getName(), grid.getComponent().getClassName());
        GridView g = tapCell(grid, 4);
        Activity t = (Activity) g.getContext();
        // Tapping cell 4 starts the create screen with index 4, openingAnim true and the cell's
        // on-screen left, top, width and height as extras.
        Intent open = shadowOf(t).getNextStartedActivity();
        View cell = g.getChildAt(4);
        int[] loc = new int[2];
        cell.getLocationOnScreen(loc);
        assertEquals(ActivityPictureCreate.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("index", -9));
        assertTrue(open.getBooleanExtra("openingAnim", false));
        assertEquals(loc[0], open.getIntExtra("left", -9));
        assertEquals(loc[1], open.getIntExtra("top", -9));
        assertEquals(cell.getWidth(), open.getIntExtra("width", -9));
        assertEquals(cell.getHeight(), open.getIntExtra("height", -9));
        // A second tap on cell 3 starts nothing once the first tap has launched.
        g.performItemClick(g.getChildAt(3), 3, 3);
        assertNull(shadowOf(t).getNextStartedActivity());

        ActivityPictureCreate c = create(open);
        // Template coordinates are scaled by the shown frame's width over 600. For a 480-pixel
        // frame, s is 0.8, so the slot designed at 60 sits at x 48 and is 240 wide.
        float s = shownFrame(c).getWidth() / 600f;
        ViewGroup shapes = group(c, R.id.shape_rel);
        assertEquals(2, shapes.getChildCount());
        View slot = shapes.getChildAt(0);
        assertEquals(60 * s, slot.getX(), 0.01);
        assertEquals((int) (300 * s), slot.getLayoutParams().width);
        // The rotation is taken as is, with no scaling.
        assertEquals(15f, slot.getRotation(), 0.01);
        View sticker = group(c, R.id.txt_stkr_rel).getChildAt(0);
        assertEquals(420 * s, sticker.getX(), 0.01);
        assertEquals(1, group(c, R.id.txt_stkr_rel).getChildCount());
        assertEquals(1, group(c, R.id.txt_text_rel).getChildCount());
        assertEquals(40 * s, group(c, R.id.txt_text_rel).getChildAt(0).getX(), 0.01);
    }

    @Test
    public void launcherGridFirstCellShowsTheNoFrameScreenItOpens() {
        GridView g = tapCell(launch(R.id.btn_frames), 0);
        ImageView cell = (ImageView) g.getChildAt(0);
        // Cell 0 shows the gallery-add picture, and the screen it opens has no frame, only the add
        // button.
        assertEquals(R.drawable.mug_selecter_gellery_add, shadowOf(cell.getDrawable()).getCreatedFromResId());
        ActivityPictureCreate c = create(shadowOf((Activity) g.getContext()).getNextStartedActivity());
        assertEquals(View.VISIBLE, c.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.frame).getVisibility());
    }

    @Test
    public void cancelledTemplatePickKeepsFrameAndTexts() {
        ActivityPictureCreate c = create(new Intent().putExtra("index", 4));
        Bitmap before = shownFrame(c);
        c.findViewById(R.id.select_frame).performClick();
        // peek leaves the request queued. After a cancelled result, the same bitmap instance, both
        // slots and the text must remain.
        ShadowActivity.IntentForResult r = shadowOf(c).peekNextStartedActivityForResult();
        shadowOf(c).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertSame(before, shownFrame(c));
        assertEquals(2, group(c, R.id.shape_rel).getChildCount());
        assertEquals(1, group(c, R.id.txt_text_rel).getChildCount());
    }

    @Test
    public void openingTransitionGrowsFrameFromCellAndFadesBackgroundIn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPictureCreate.class)
                .putExtra("index", 3).putExtra("openingAnim", true)
                .putExtra("left", 10).putExtra("top", 60).putExtra("width", 50).putExtra("height", 50);
        // While paused, animation frames advance only with the looper's simulated clock, so the
        // test can stop partway through the transition.
        ShadowChoreographer.setPaused(true);
        ActivityPictureCreate c = Robolectric.buildActivity(ActivityPictureCreate.class, i).setup().get();
        // Eight steps of 50 ms, 400 ms in all, must catch the transition in progress: background
        // alpha strictly between 0 and 255 and frame scale below 1.
        for (int k = 0; k < 8; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        int alpha = c.findViewById(R.id.activity_create_picture).getBackground().getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
        assertTrue(c.findViewById(R.id.frame).getScaleX() < 1);
        // After a further three seconds, both have reached their end values.
        idle();
        assertEquals(255, c.findViewById(R.id.activity_create_picture).getBackground().getAlpha());
        assertEquals(1f, c.findViewById(R.id.frame).getScaleX(), 0.001);
    }

    @Test
    public void blankCreateScreenPicksFrameFromTemplateGrid() {
        AppSettings.templateFlag = true;
        ActivityPictureCreate c = create(new Intent());
        assertEquals(View.VISIBLE, c.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.frame).getVisibility());
        c.findViewById(R.id.select_frame).performClick();
        ShadowActivity.IntentForResult r = shadowOf(c).peekNextStartedActivityForResult();
        // From a blank screen the grid is opened for result with code 11111, and templateFlag is
        // cleared.
        assertEquals(11111, r.requestCode);
        assertFalse(AppSettings.templateFlag);
        Activity t = (Activity) tapCell(r.intent, 6).getContext();
        // In this mode a tap records the index in AppSettings and finishes the grid with RESULT_OK
        // instead of launching the create screen.
        assertEquals(6, AppSettings.selectedTemplateIndex);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        // The reply carries no data, so the frame shown afterwards, with its three slots, has to
        // come from what the grid left in shared state.
        shadowOf(c).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, c.findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.img_add).getVisibility());
        assertNotNull(shownFrame(c));
        assertEquals(3, group(c, R.id.shape_rel).getChildCount());
    }

    @Test
    public void randomFrameButtonLoadsADefaultFrame() {
        Intent open = launch(R.id.btn_random);
        // The random button asks for a negative index.
        assertTrue(open.getIntExtra("index", 0) < 0);
        ActivityPictureCreate c = create(open);
        assertNotNull(shownFrame(c));
        assertTrue(group(c, R.id.shape_rel).getChildCount() > 0);
    }

    @Test
    public void photoAsFrameShowsPickedImageAndRejectsNonImage() throws Exception {
        ActivityMugGamesMain main = Robolectric.buildActivity(ActivityMugGamesMain.class).setup().get();
        main.findViewById(R.id.btn_photo_frame).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A 1000×250 red PNG; the launcher keeps it full size in userFrameBitmap and opens the
        // create screen with loadUserFrame set.
        Uri uri = Uri.fromFile(file("f.png", png(1000, 250, Color.RED)));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1000, ActivityMugGamesMain.userFrameBitmap.getWidth());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("loadUserFrame", false));
        Bitmap shown = shownFrame(create(open));
        // The shown frame is fitted to the screen width with the 4:1 ratio kept. For example,
        // width 320 gives 320×80, and the point (160,40) is red.
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, shown.getWidth());
        assertEquals(w / 4, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(w / 2, w / 8));

        main.findViewById(R.id.btn_photo_frame).performClick();
        chooser = shadowOf(main).getNextStartedActivity();
        // A non-image pick gives the not-an-image toast and starts nothing.
        Uri text = Uri.fromFile(file("f.txt", "not an image".getBytes()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(text));
        assertEquals(main.getString(R.string.error_NotImage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void userFrame(SQLiteDatabase db, String path) {
        // The same path is bound as both resource and thumbnail.
        db.execSQL("INSERT INTO frames (type, resource, thumbnail) VALUES ('USER', ?, ?)", new Object[]{path, path});
    }

    private static String saved(String name, int color) throws Exception {
        // Serialises a SavedFrame holding a 60×40 PNG into a cache file and returns its path.
        SavedFrame sf = new SavedFrame();
        sf.imageData = png(60, 40, color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(sf);
        }
        return f.getPath();
    }

    @Test
    public void savedUserFramesListedSkippingUnreadableAndTapLoadsOne() throws Exception {
        SQLiteDatabase db = FrameDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        userFrame(db, saved("a.ser", Color.GREEN));
        // bad.ser holds bytes that are not a serialised object; listing must skip it and leave two
        // thumbnails.
        userFrame(db, file("bad.ser", "junk".getBytes()).getPath());
        userFrame(db, saved("b.ser", Color.BLUE));
        ActivityPictureCreate c = create(new Intent());
        ViewGroup thumbs = group(c, R.id.user_frame_container);
        assertEquals(2, thumbs.getChildCount());
        // The user tab shows the user-frame panel and the default tab hides it again.
        c.findViewById(R.id.tabuser).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.user_frame).getVisibility());
        c.findViewById(R.id.tabdefault).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.user_frame).getVisibility());
        // Child 1 is the blue frame, because the unreadable row produced no child.
        thumbs.getChildAt(1).performClick();
        idle();
        Bitmap shown = shownFrame(c);
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The loaded frame keeps its 60:40 ratio, 1.5, within 0.05.
        assertEquals(60f / 40, (float) shown.getWidth() / shown.getHeight(), 0.05);
    }

    @Test
    public void databaseFiltersByTypeAndOrdersById_Ord() {
        FrameDatabase fd = FrameDatabase.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = fd.getWritableDatabase();
        // Explicit ids are inserted out of order, 90 before 80, and the thumbnail is NULL.
        db.execSQL("INSERT INTO frames VALUES (90,'USER','x',NULL),(80,'USER','y',NULL)");
        // The component ord values are 3, 1, 2 and one row is a STICKER, so the SHAPE query must
        // filter by type and sort by ord, giving a then b.
        db.execSQL("INSERT INTO components (template_id,type,res_name,pos_x,pos_y,width,height,ord) VALUES"
                + " (99,'SHAPE','b',0,0,1,1,3),(99,'STICKER','s',0,0,1,1,1),(99,'SHAPE','a',0,0,1,1,2)");
        db.execSQL("INSERT INTO texts (template_id,txt,font_name,text_color,text_alpha,shadow_color,shadow_prog,"
                + "bg_drawable,bg_color,bg_alpha,pos_x,pos_y,width,height,rotation,ord) VALUES"
                + " (99,'second','',0,0,0,0,'0',0,0,0,0,1,1,0,5),(99,'first','',0,0,0,0,'0',0,0,0,0,1,1,0,4)");
        // The database starts with 24 default frames, returned with ids 1 to 24 in order.
        List<FrameInfo> def = fd.getFrames("DEFAULT");
        assertEquals(24, def.size());
        for (int i = 0; i < 24; i++) {
            assertEquals(i + 1, def.get(i).getId());
        }
        List<Integer> user = new ArrayList<>();
        for (FrameInfo f : fd.getFrames("USER")) user.add(f.getId());
        // USER rows come back in ascending id order, 80 before 90, whatever the insertion order.
        assertEquals(List.of(80, 90), user);
        List<String> names = new ArrayList<>();
        for (StickerInfo s : fd.getComponents(99, "SHAPE")) names.add(s.getResName());
        assertEquals(List.of("a", "b"), names);
        List<String> texts = new ArrayList<>();
        for (TextInfo t : fd.getTexts(99)) texts.add(t.getText());
        // Texts are sorted by ord, 4 then 5, which puts "first" ahead of "second".
        assertEquals(List.of("first", "second"), texts);
    }
}
