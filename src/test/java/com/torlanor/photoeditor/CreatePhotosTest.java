/*
 * Checks how the creation screen takes in photos: as a whole background when no frame is chosen,
 * or into the masked slots of a frame template. It then follows how those photos are moved,
 * zoomed, swapped, edited, cleared, saved and shared. Native graphics mode makes bitmaps hold real
 * pixels, so their sizes and centre colours can be asserted. Photos are written as solid-colour
 * files in the cache directory and handed back through the gallery or camera result path; pick and
 * started pair each tap with the request it launched. Touch events come from ev, whose clock time
 * rises 100 ms per event and is shared by every gesture within a test.
 */
package com.torlanor.photoeditor;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torlanor.photoeditor.confetti.activity.ActivityPhotoEditor;
import com.torlanor.photoeditor.confetti.activity.ActivityPictureCreate;
import com.torlanor.photoeditor.confetti.activity.ActivityShare;
import com.torlanor.photoeditor.confetti.activity.ActivityTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.MaskFrame;
import unnamed.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePhotosTest {
    /**
     * Clock for ev; it starts at 1000 and rises by 100 ms per event.
     */
    private long time = 1000;

    private static void idle() {
        // Runs main-looper tasks due within the next three seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static ActivityPictureCreate open(int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPictureCreate.class);
        // Index 0 is left out of the intent entirely, so that case opens the screen without a
        // template extra.
        if (index != 0) i.putExtra("index", index);
        ActivityPictureCreate a = Robolectric.buildActivity(ActivityPictureCreate.class, i).setup().get();
        idle();
        return a;
    }

    private static File image(File dir, String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour, so any pixel read later must equal it.
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The format follows the name: ".png" gives PNG, anything else gives JPEG, both at
            // quality 100.
            b.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, o);
        }
        return f;
    }

    private static File photo(int w, int h, int color) throws Exception {
        // The name carries the size, so two calls with the same size overwrite the same file.
        return image(RuntimeEnvironment.getApplication().getCacheDir(), "p" + w + "x" + h + ".png", w, h, color);
    }

    // Taps v, picks the gallery in the dialog and hands back f; returns the request code
    private static int pick(Activity a, View v, File f) {
        v.performClick();
        // Chooses the gallery entry of the photo-source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.gal).performClick();
        ShadowActivity.IntentForResult r = started(a);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        // The reply's data is a file Uri to the written picture, or to the text file in the
        // rejection case.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        return r.requestCode;
    }

    private static ShadowActivity.IntentForResult started(Activity a) {
        // A start-for-result is recorded in both Robolectric queues; dropping the plain entry
        // keeps later getNextStartedActivity checks from seeing this launch.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static Bitmap bitmap(View v) {
        // Expects an ImageView showing a BitmapDrawable; anything else throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private static ViewGroup shapes(Activity a) {
        return a.findViewById(R.id.shape_rel);
    }

    private static ImageView slot(Activity a, int i) {
        // Each slot is a MaskFrame whose first child is the photo ImageView.
        return (ImageView) ((MaskFrame) shapes(a).getChildAt(i)).getChildAt(0);
    }

    private static void chooseTemplate(ActivityPictureCreate a, int index) {
        a.findViewById(R.id.select_frame).performClick();
        Intent t = started(a).intent;
        // Runs the template screen itself so its own click handling produces the result, which is
        // then fed back with the code and intent it set.
        ActivityTemplate tp = Robolectric.buildActivity(ActivityTemplate.class, t).setup().get();
        ((GridView) ((ViewGroup) tp.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, index, index);
        shadowOf(a).receiveResult(t, shadowOf(tp).getResultCode(), shadowOf(tp).getResultIntent());
        idle();
    }

    private MotionEvent ev(int action, float... xy) {
        // Values come in pairs, one pair per pointer: (x0,y0,x1,y1) makes two pointers with ids 0
        // and 1.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // downTime is always 0 while eventTime advances. Pressure and size are 1, precision is 1
        // on both axes, and meta state, buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, time += 100, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Raw point at the centre of slot i, as the slot's hit test computes it
    private static float[] centre(Activity a, int i) {
        View mask = shapes(a).getChildAt(i), main = a.findViewById(R.id.main_rel);
        // Sums main_rel's offset, the mask's position, half the mask size and 50 dp in pixels. For
        // example, main at (0,150), a 200×300 mask at (40,60) and 50 dp = 150 px give (140, 510).
        return new float[]{main.getLeft() + mask.getX() + mask.getWidth() / 2f,
                main.getTop() + mask.getY() + mask.getHeight() / 2f + ResourceHelper.dpToPx(a, 50)};
    }

    private void tap(View v, float[] p) {
        // Down and up at the same point, 100 ms apart on the ev clock.
        v.dispatchTouchEvent(ev(ACTION_DOWN, p[0], p[1]));
        v.dispatchTouchEvent(ev(ACTION_UP, p[0], p[1]));
    }

    @Test
    public void withoutFramePickedOrShotPhotoBecomesBackground() throws Exception {
        ActivityPictureCreate a = open(0);
        View add = a.findViewById(R.id.img_add), frame = a.findViewById(R.id.frame);
        assertEquals(View.VISIBLE, add.getVisibility());
        // A text file picked from the gallery is rejected with the not-an-image alert, and the
        // gallery request code is still 9073.
        File text = new File(a.getCacheDir(), "note.txt");
        try (FileOutputStream o = new FileOutputStream(text)) {
            o.write("not a picture".getBytes());
        }
        assertEquals(9073, pick(a, add, text));
        assertEquals(a.getString(R.string.error_NotImage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A 300×200 red photo becomes the background: the frame shows, the add button hides, and
        // the bitmap keeps 3:2 within 0.02 with red at its centre.
        pick(a, add, photo(300, 200, Color.RED));
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        Bitmap bg = bitmap(frame);
        assertEquals(1.5, (double) bg.getWidth() / bg.getHeight(), 0.02);
        assertEquals(Color.RED, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));

        // A second screen exercises the camera route.
        ActivityPictureCreate b = open(0);
        b.getApplicationInfo().targetSdkVersion = 30; // no MediaStore here to turn the file Uri into a content Uri
        b.findViewById(R.id.img_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult r = started(b);
        // The camera request is 9063 and asks for the shot at temp.jpg in external storage as a
        // file Uri; the test writes that file itself and replies with no data.
        assertEquals(9063, r.requestCode);
        File shot = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(Uri.fromFile(shot), r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        image(shot.getParentFile(), shot.getName(), 200, 400, Color.BLUE);
        shadowOf(b).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        bg = bitmap(b.findViewById(R.id.frame));
        // The 200×400 shot gives a 0.5 ratio.
        assertEquals(0.5, (double) bg.getWidth() / bg.getHeight(), 0.02);
    }

    @Test
    public void slotPhotoIsPickedMovedZoomedRepickedAndKeptOnReload() throws Exception {
        ActivityPictureCreate a = open(2);
        ImageView p = slot(a, 0);
        // A slot pick uses request 9072, and the slot's bitmap keeps the picked width of 120.
        assertEquals(9072, pick(a, p, photo(120, 80, Color.GREEN)));
        Bitmap picked = bitmap(p);
        assertEquals(120, picked.getWidth());
        float[] c = centre(a, 0);
        // A one-finger drag from the slot centre by (30,20) must move the photo by exactly that
        // translation.
        p.dispatchTouchEvent(ev(ACTION_DOWN, c[0], c[1]));
        p.dispatchTouchEvent(ev(ACTION_MOVE, c[0] + 30, c[1] + 20));
        p.dispatchTouchEvent(ev(ACTION_UP, c[0] + 30, c[1] + 20));
        assertEquals(30, p.getTranslationX(), 0.5);
        assertEquals(20, p.getTranslationY(), 0.5);
        p.dispatchTouchEvent(ev(ACTION_DOWN, 10, 10));
        // Pinch: the second pointer starts 20 px from the first and moves to 40 px away, so the
        // distance doubles and the scale becomes 2.
        p.dispatchTouchEvent(ev(ACTION_POINTER_2_DOWN, 10, 10, 30, 10));
        p.dispatchTouchEvent(ev(ACTION_MOVE, 10, 10, 50, 10));
        assertEquals(2, p.getScaleX(), 0.01);
        p.dispatchTouchEvent(ev(ACTION_POINTER_2_UP, 10, 10, 50, 10));
        p.dispatchTouchEvent(ev(ACTION_UP, 10, 10));
        Dialog before = ShadowDialog.getLatestDialog();
        // Two taps at the centre reopen the source dialog, a different object from the one used
        // for the first pick.
        tap(p, c);
        tap(p, c);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.getApplicationInfo().targetSdkVersion = 30; // as in the background test
        ShadowDialog.getLatestDialog().findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult r = started(a);
        // A camera shot for a slot uses request 9062 and replaces the picked photo with the
        // 60-pixel-wide shot.
        assertEquals(9062, r.requestCode);
        image(Environment.getExternalStorageDirectory(), "temp.jpg", 60, 90, Color.BLUE);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        Bitmap taken = bitmap(p);
        assertEquals(60, taken.getWidth());

        // Re-choosing template 2 rebuilds the slot views, but the new first slot shows the very
        // same bitmap instance the camera produced.
        chooseTemplate(a, 2);
        assertNotSame(p, slot(a, 0));
        assertSame(taken, bitmap(slot(a, 0)));
    }

    @Test
    public void dropOnAnotherSlotSwapsPhotos() throws Exception {
        ActivityPictureCreate a = open(2);
        ImageView p1 = slot(a, 0), p2 = slot(a, 1);
        pick(a, p1, photo(120, 80, Color.GREEN));
        pick(a, p2, photo(80, 120, Color.BLUE));
        // DragEvent has no public constructor, so reflection builds one and sets its action to
        // drop and its local state to the dragged photo view.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mLocalState", p1);
        MaskFrame m1 = (MaskFrame) shapes(a).getChildAt(0), m2 = (MaskFrame) shapes(a).getChildAt(1);
        // Dropping p1 on the second mask reports the drop as handled and swaps the two photo views
        // between the masks.
        assertTrue(a.onDrag(m2, drop));
        assertSame(p1, m2.getChildAt(0));
        assertSame(p2, m1.getChildAt(0));
    }

    private static void rotateInEditor(Activity a) {
        Intent e = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPhotoEditor.class.getName(), e.getComponent().getClassName());
        // Builds the editor from the intent the create screen started, then clicks the first and
        // third children of the second row of the editor's root layout.
        Activity ed = Robolectric.buildActivity(ActivityPhotoEditor.class, e).setup().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) ed.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        row.getChildAt(0).performClick();
        row.getChildAt(2).performClick();
    }

    @Test
    public void editorTurnsTouchedSlotPhotoOrBackground() throws Exception {
        ActivityPictureCreate a = open(2);
        // With no photo yet, edit shows the add-photo toast and starts nothing.
        a.findViewById(R.id.select_edit).performClick();
        assertEquals(a.getString(R.string.add_phpto), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ImageView p = slot(a, 0);
        pick(a, p, photo(120, 80, Color.GREEN));
        // Tapping the slot first marks it as the one the editor changes; after the editor round
        // trip, 120×80 becomes 80×120.
        tap(p, centre(a, 0));
        a.findViewById(R.id.select_edit).performClick();
        rotateInEditor(a);
        assertEquals(80, bitmap(p).getWidth());
        assertEquals(120, bitmap(p).getHeight());

        // Without a frame, the editor changes the background instead: 300×200 becomes 2:3.
        ActivityPictureCreate b = open(0);
        pick(b, b.findViewById(R.id.img_add), photo(300, 200, Color.RED));
        b.findViewById(R.id.select_edit).performClick();
        rotateInEditor(b);
        Bitmap bg = bitmap(b.findViewById(R.id.frame));
        assertEquals(2 / 3.0, (double) bg.getWidth() / bg.getHeight(), 0.02);
    }

    @Test
    public void clearFrameDropsTemplateAndBringsBackBackground() throws Exception {
        // Template 4 comes with slots, stickers and texts.
        ActivityPictureCreate a = open(4);
        int[] ids = {R.id.shape_rel, R.id.txt_stkr_rel, R.id.txt_text_rel};
        for (int id : ids) assertTrue(((ViewGroup) a.findViewById(id)).getChildCount() > 0);
        a.findViewById(R.id.btn_cFrame).performClick();
        for (int id : ids) assertEquals(0, ((ViewGroup) a.findViewById(id)).getChildCount());
        // With no background photo, clearing brings back the add button and hides the frame.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.frame).getVisibility());

        ActivityPictureCreate b = open(0);
        // When a photo was picked before the template, clearing restores that red background and
        // keeps the add button hidden.
        pick(b, b.findViewById(R.id.img_add), photo(300, 200, Color.RED));
        chooseTemplate(b, 4);
        assertEquals(2, shapes(b).getChildCount());
        b.findViewById(R.id.btn_cFrame).performClick();
        for (int id : ids) assertEquals(0, ((ViewGroup) b.findViewById(id)).getChildCount());
        Bitmap bg = bitmap(b.findViewById(R.id.frame));
        assertEquals(Color.RED, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        assertEquals(View.GONE, b.findViewById(R.id.img_add).getVisibility());
    }

    @Test
    public void doneSavesPngAndShareSendsIt() throws Exception {
        ActivityPictureCreate a = open(0);
        pick(a, a.findViewById(R.id.img_add), photo(300, 200, Color.RED));
        View main = a.findViewById(R.id.main_rel);
        Intent share = save(a);
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        // The toast is the saved text, a space, then the full path.
        assertEquals(a.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
        // The file sits one folder below the public DCIM directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                new File(path).getParentFile().getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, o);
        // Decoding reports PNG, with a width equal to main_rel's width and red at the centre.
        assertEquals("image/png", o.outMimeType);
        assertEquals(main.getWidth(), saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        // On the share screen, the root's first child previews the saved image and the second
        // sends it through a chooser wrapping ACTION_SEND with the file Uri as EXTRA_STREAM.
        Activity s = Robolectric.buildActivity(ActivityShare.class, share).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(saved.getWidth(), bitmap(root.getChildAt(0)).getWidth());
        root.getChildAt(1).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A file in the folder's place: the image can't be written, so no share and no "saved".
        File folder = new File(path).getParentFile();
        // Removes the image and its folder, then creates an empty file at the folder's path.
        new File(path).delete();
        folder.delete();
        new FileOutputStream(folder).close();
        assertNull(save(a));
        assertEquals(a.getString(R.string.save_err), ShadowToast.getTextOfLatestToast());
        // The folder's name left as a link into a file: the folder can't be made.
        folder.delete();
        // The link points to a path under a regular file, so nothing can be created there as a
        // directory.
        Files.createSymbolicLink(folder.toPath(), new File(photo(10, 10, Color.RED), "x").toPath());
        assertNull(save(a));
        assertEquals(a.getString(R.string.create_dir_err), ShadowToast.getTextOfLatestToast());
    }

    /** Taps Done and waits for the progress dialog to close; returns the screen it started. */
    private static Intent save(ActivityPictureCreate a) throws Exception {
        a.findViewById(R.id.btn_done).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Real sleeps let time pass for work outside the main looper, which idling alone does not
        // run; the loop gives up after 50 rounds of 100 ms, about five seconds.
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last drain runs anything posted by the final step before the dialog and started
        // screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Null when saving failed and nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void frameHitTestPassesWindowsAndPickedPhotosFitScreen() throws Exception {
        ActivityPictureCreate a = open(2);
        View frame = a.findViewById(R.id.frame), mask = shapes(a).getChildAt(0);
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        // The screen position of the first mask's centre, taken from the frame's on-screen
        // location plus the mask's offset.
        float wx = at[0] + mask.getX() + mask.getWidth() / 2f, wy = at[1] + mask.getY() + mask.getHeight() / 2f;
        // A press 2 px inside the frame's corner is taken by the frame, while a press over a slot
        // window is refused, so it can reach the photo below.
        assertTrue(frame.dispatchTouchEvent(ev(ACTION_DOWN, at[0] + 2, at[1] + 2)));
        frame.dispatchTouchEvent(ev(ACTION_UP, at[0] + 2, at[1] + 2));
        assertFalse(frame.dispatchTouchEvent(ev(ACTION_DOWN, wx, wy)));
        // Once the frame has refused a down, it also refuses the move and up that follow, even at
        // the corner it took before.
        assertFalse(frame.dispatchTouchEvent(ev(ACTION_MOVE, at[0] + 2, at[1] + 2)));
        assertFalse(frame.dispatchTouchEvent(ev(ACTION_UP, at[0] + 2, at[1] + 2)));

        // resizeBitmap fits a bitmap inside the box while keeping its ratio, scaling down or up:
        // 400×100 in 100×100 gives 100×25, and 40×80 gives 50×100.
        Bitmap r = ResourceHelper.resizeBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, r.getWidth());
        assertEquals(25, r.getHeight());
        r = ResourceHelper.resizeBitmap(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(50, r.getWidth());
        assertEquals(100, r.getHeight());

        ActivityPictureCreate b = open(0);
        pick(b, b.findViewById(R.id.img_add), photo(2000, 1000, Color.RED));
        android.util.DisplayMetrics dm = b.getResources().getDisplayMetrics();
        // The bound is the larger of screen width and screen height less 110 dp; the 2000×1000
        // pick is scaled so its longer side equals it, keeping 2:1.
        int max = Math.max(dm.widthPixels, dm.heightPixels - ResourceHelper.dpToPx(b, 110));
        Bitmap big = ActivityPictureCreate.frameBitmap;
        assertEquals(max, Math.max(big.getWidth(), big.getHeight()));
        assertEquals(2.0, (double) big.getWidth() / big.getHeight(), 0.02);
    }
}
