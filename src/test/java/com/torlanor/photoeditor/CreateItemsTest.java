/*
 * Drives the picture-creation screen under Robolectric to check how stickers, text items, the
 * stamp brush, the colour and opacity controls and back navigation behave. Each test gets a
 * freshly set-up activity in a, with its main looper already run for a second of simulated time.
 * The field time is a synthetic event clock that touch moves forward by 60 ms per event. The
 * helpers build on one another: tap sends a down and up through touch, and doubleTap sends two
 * taps one second after the previous gesture. sticker adds an item through the same
 * onSelectionChanged callback the sticker pager drives, and textResult plays the text editor by
 * answering the screen's start request with a chosen result.
 */
package com.torlanor.photoeditor;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torlanor.photoeditor.confetti.activity.ActivityCustomeAds;
import com.torlanor.photoeditor.confetti.activity.ActivityPictureCreate;
import com.torlanor.photoeditor.confetti.activity.ActivityText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.StickerView;
import unnamed.TextStickerView;
import uz.shift.colorpicker.LineColorPicker;

@RunWith(RobolectricTestRunner.class)
public class CreateItemsTest {
    /**
     * Activity under test, rebuilt for every test in start and shared by all the helpers below.
     */
    private ActivityPictureCreate a;
    /**
     * Seeded from uptimeMillis after setup and then only ever increased by touch and doubleTap, so
     * every synthetic event is later than the one before it.
     */
    private long time;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the activity visible, so views are
        // measured and laid out before the first assertion.
        a = Robolectric.buildActivity(ActivityPictureCreate.class).setup().get();
        // Runs work posted during startup. The ad-failure toast checked in
        // failedAdShowsToastAndGiftOpensHouseAds is expected to exist by the time this returns.
        idle();
        time = SystemClock.uptimeMillis();
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next second of simulated time; tasks
        // scheduled later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The generic return lets callers assign the view to any View subtype without a cast; a wrong
     * type fails with ClassCastException at the assignment.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void touch(View v, int action, float x, float y) {
        // Each event comes 60 ms after the last, so a tap's up follows its down by 60 ms, and the
        // second tap of doubleTap starts 60 ms after the first one ends.
        time += 60;
        // downTime and eventTime are both set to time for every action, ACTION_UP included, with
        // metaState 0.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void tap(View v) {
        // Fixed point (10,10) in the view's own coordinates, inside any view at least that large.
        touch(v, ACTION_DOWN, 10, 10);
        touch(v, ACTION_UP, 10, 10);
    }

    private void doubleTap(View v) {
        // The one-second jump keeps this pair apart from any earlier tap, so only its own two taps
        // can pair up.
        time += 1000;
        tap(v);
        tap(v);
    }

    private StickerView sticker(int type, int pos) {
        // Opens the sticker panel as a user would, then calls onSelectionChanged directly with
        // (position, type) in that order instead of clicking a pager cell.
        v(R.id.add_sticker).performClick();
        a.onSelectionChanged(pos, type);
        ViewGroup c = v(R.id.txt_stkr_rel);
        // The new sticker is taken as the last child of txt_stkr_rel; for example, the second call
        // in a test returns child index 1.
        return (StickerView) c.getChildAt(c.getChildCount() - 1);
    }

    private TextStickerView text(int i) {
        // Index follows the order in which texts were added to txt_text_rel.
        return (TextStickerView) ((ViewGroup) v(R.id.txt_text_rel)).getChildAt(i);
    }

    // Checks the editor request (908, prefilled text) and hands back a result as ActivityText does
    private void textResult(String prefill, int code, String text) {
        // Pops the next start-for-result, so each call must follow exactly one action that
        // launched the editor.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(908, r.requestCode);
        assertEquals(ActivityText.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(prefill, r.intent.getStringExtra("text"));
        // Copies the request's extras so any other keys come back unchanged, then overrides only
        // text and bgDrawable.
        Bundle b = new Bundle(r.intent.getExtras());
        b.putString("text", text);
        b.putString("bgDrawable", "0");
        // receiveResult delivers the reply to the activity straight away with the given code; with
        // RESULT_CANCELED the tests expect the reply to be ignored.
        shadowOf(a).receiveResult(r.intent, code, new Intent().putExtras(b));
    }

    private void stroke(View draw) {
        // Horizontal drag along y=100: a down at x=50, six moves at 100, 150 and so on up to 350,
        // then an up at 350, all 60 ms apart.
        touch(draw, ACTION_DOWN, 50, 100);
        for (int x = 100; x <= 350; x += 50) touch(draw, ACTION_MOVE, x, 100);
        touch(draw, ACTION_UP, 350, 100);
    }

    private void press(AlertDialog d, int which) {
        // Follow-up work from the click is posted to the main looper, so idle runs it before the
        // caller asserts.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stickerPagerTapAddsSelectedCentredSticker() {
        v(R.id.add_sticker).performClick();
        // Opening the panel hides Done and the magic button until a sticker is chosen.
        assertEquals(VISIBLE, v(R.id.lay_sticker).getVisibility());
        assertEquals(GONE, v(R.id.btn_done).getVisibility());
        assertEquals(GONE, v(R.id.btn_magic).getVisibility());
        idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) v(R.id.tabs)).getChildAt(0);
        // The tab strip's single child container is expected to hold sixteen tabs.
        assertEquals(16, tabs.getChildCount());
        tabs.getChildAt(3).performClick();
        idle();
        ViewPager pager = v(R.id.imageviewPager);
        GridView grid = null;
        // ViewPager keeps neighbouring pages as children, so the current page is the one whose
        // left edge equals the current item times the pager width; for example, item 3 in a
        // 480-pixel pager starts at 1440.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) grid = (GridView) pager.getChildAt(i);
        // Clicks grid position 1 on that page; with tab 3 open, the test expects the resource name
        // m_2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        ViewGroup stickers = v(R.id.txt_stkr_rel);
        assertEquals(1, stickers.getChildCount());
        StickerView s = (StickerView) stickers.getChildAt(0);
        assertEquals("m_2", s.getComponentInfo().getResName());
        assertTrue(s.getBorderVisbilty());
        View main = v(R.id.main_rel);
        assertTrue(main.getWidth() > 0 && main.getHeight() > 0);
        // Centring check within 1 px: the left edge plus half the layout width should equal half
        // of main_rel's width. For a 480-wide main and a 200-wide sticker, x comes to about 140.
        assertEquals(main.getWidth() / 2f, s.getX() + s.getLayoutParams().width / 2f, 1);
        assertEquals(main.getHeight() / 2f, s.getY() + s.getLayoutParams().height / 2f, 1);
        assertEquals(GONE, v(R.id.lay_sticker).getVisibility());
        assertEquals(VISIBLE, v(R.id.btn_done).getVisibility());
        assertEquals(VISIBLE, v(R.id.btn_magic).getVisibility());

        // Position 50 is out of range for type 3 and must not add a sticker.
        a.onSelectionChanged(50, 3);
        assertEquals(1, stickers.getChildCount());
    }

    @Test
    public void touchSelectsStickerAndControlsChangeOnlySelection() {
        StickerView one = sticker(3, 0), two = sticker(3, 1);
        LineColorPicker picker = v(R.id.picker);
        // The bottom control panel stays hidden until a sticker is touched.
        assertEquals(GONE, v(R.id.bottom).getVisibility());
        tap(two);
        assertEquals(VISIBLE, v(R.id.bottom).getVisibility());
        idle();
        // A press near the right end of the colour line sets that colour, and the touched
        // sticker's colour must equal the picker's current colour.
        touch(picker, ACTION_DOWN, picker.getWidth() * 0.9f, 5);
        int twoColor = two.getComponentInfo().getColor();
        assertEquals(picker.getColor(), twoColor);

        // Tapping the other sticker moves the selection: only one border shows, and seek bar and
        // picker changes reach only the selected sticker.
        tap(one);
        assertTrue(one.getBorderVisbilty());
        assertFalse(two.getBorderVisbilty());
        ((SeekBar) v(R.id.seekBar2)).setProgress(40);
        assertEquals(40, one.getComponentInfo().getOpacity());
        // 100 is the opacity an untouched sticker keeps.
        assertEquals(100, two.getComponentInfo().getOpacity());
        // A press at the middle of the line must give a different colour from the one at 90%, so
        // the assertion below can tell the two apart.
        touch(picker, ACTION_DOWN, picker.getWidth() * 0.5f, 5);
        assertEquals(picker.getColor(), one.getComponentInfo().getColor());
        assertNotEquals(twoColor, one.getComponentInfo().getColor());

        // The colour button opens a dialog whose positive button is expected to set black; cancel
        // then clears the colour to 0, again on the selected sticker only.
        v(R.id.btn_color).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, one.getComponentInfo().getColor());
        v(R.id.btn_cancel).performClick();
        assertEquals(0, one.getComponentInfo().getColor());
        assertEquals(twoColor, two.getComponentInfo().getColor());
    }

    @Test
    public void textIsAddedAndDoubleTapEditsIt() {
        v(R.id.add_text).performClick();
        // An empty prefill marks a brand-new text, and the OK reply creates one item that is
        // selected at once.
        textResult("", Activity.RESULT_OK, "Hello");
        ViewGroup texts = v(R.id.txt_text_rel);
        TextStickerView t = text(0);
        assertEquals(1, texts.getChildCount());
        assertTrue(t.getBorderVisbilty());
        assertEquals("Hello", t.getTextInfo().getText());

        // A double tap reopens the editor prefilled with the item's text, and the reply edits that
        // same view instead of adding another.
        doubleTap(t);
        textResult("Hello", Activity.RESULT_OK, "World");
        assertEquals(1, texts.getChildCount());
        assertEquals("World", t.getTextInfo().getText());

        doubleTap(t);
        // A cancelled edit keeps the old text, and the next add must still create a new item
        // instead of overwriting the last edited one.
        textResult("World", Activity.RESULT_CANCELED, "Other");
        assertEquals("World", t.getTextInfo().getText());
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "Two");
        assertEquals(2, texts.getChildCount());
        assertEquals("World", t.getTextInfo().getText());
    }

    @Test
    public void rocketBrushStampsUndoesAndStops() {
        View rocket = v(R.id.mic_magic), magic = v(R.id.rl_magic);
        ViewGroup draw = v(R.id.rlt_drawingView);
        rocket.performClick();
        assertEquals(VISIBLE, magic.getVisibility());
        // Brush choices are found by tag; tag "5" is expected to stamp the mg6 drawable.
        magic.findViewWithTag("5").performClick();
        ((SeekBar) v(R.id.magicIcSize)).setProgress(50);
        stroke(draw);
        // One 300-pixel stroke with the default gap yields six stamps.
        assertEquals(6, draw.getChildCount());
        ImageView stamp = (ImageView) draw.getChildAt(0);
        assertEquals(50, stamp.getLayoutParams().width);
        assertEquals(R.mipmap.mg6, shadowOf(stamp.getDrawable()).getCreatedFromResId());
        ((SeekBar) v(R.id.magicIcGap)).setProgress(60);
        stroke(draw);
        assertEquals(9, draw.getChildCount());
        // Undo removes the whole last stroke, all three of its stamps, not just one.
        v(R.id.magic_undo).performClick();
        assertEquals(6, draw.getChildCount());

        // Done while the brush is open only closes the brush panel: no dialog appears and no
        // screen is started.
        v(R.id.btn_done).performClick();
        assertEquals(GONE, magic.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Two clicks open and then close the panel again; with it closed, a stroke adds nothing.
        rocket.performClick();
        rocket.performClick();
        assertEquals(GONE, magic.getVisibility());
        stroke(draw);
        assertEquals(6, draw.getChildCount());
    }

    @Test
    public void backClosesPanelsInOrderThenAsksBeforeLeaving() {
        v(R.id.mic_magic).performClick();
        // The bottom panel and the sticker panel are forced visible, so together with the brush
        // panel and res_container, four panels are open.
        v(R.id.bottom).setVisibility(VISIBLE);
        v(R.id.lay_sticker).setVisibility(VISIBLE);
        int[] panels = {R.id.bottom, R.id.lay_sticker, R.id.res_container, R.id.rl_magic};
        // Each back press closes exactly one panel in array order: after press i, panels 0 to i
        // are GONE and the rest are still VISIBLE.
        for (int i = 0; i < panels.length; i++) {
            a.onBackPressed();
            for (int j = 0; j < panels.length; j++)
                assertEquals(j <= i ? GONE : VISIBLE, v(panels[j]).getVisibility());
        }
        // No leave prompt appears while panels are still being closed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        a.onBackPressed();
        // With every panel closed, back shows a confirmation; its positive button keeps the user
        // on the screen.
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        press(no, AlertDialog.BUTTON_POSITIVE);
        assertFalse(no.isShowing());
        idle();
        assertFalse(a.isFinishing());
        // The frame scale stays at 1, so no exit animation has started.
        assertEquals(1f, v(R.id.frame).getScaleX(), 0);

        a.onBackPressed();
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        // Each back press builds a new dialog object.
        assertNotSame(no, yes);
        // The negative button confirms leaving: stickers are hidden, the frame scales to 0 and the
        // activity finishes once the looper runs.
        press(yes, AlertDialog.BUTTON_NEGATIVE);
        idle();
        assertEquals(INVISIBLE, v(R.id.txt_stkr_rel).getVisibility());
        assertEquals(0f, v(R.id.frame).getScaleX(), 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedAdShowsToastAndGiftOpensHouseAds() {
        // Setup is expected to have left this toast from a failed ad load with code 3.
        assertEquals("Failed to load ad: 3", ShadowToast.getTextOfLatestToast());
        // Opening the sticker panel must bring up no ad dialog and start no other screen.
        v(R.id.add_sticker).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        v(R.id.img_gift).performClick();
        assertEquals(ActivityCustomeAds.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourRowAndOpacityFollowStickerTypeAndSelection() {
        // Type 10 and type 3 stickers are added at position 0; the colour row is hidden while the
        // type 10 one is selected and shown for the type 3 one.
        StickerView coloured = sticker(10, 0), white = sticker(3, 0);
        assertEquals("s_c1", coloured.getComponentInfo().getResName());
        tap(coloured);
        assertEquals(GONE, v(R.id.lay_color).getVisibility());
        tap(white);
        assertEquals(VISIBLE, v(R.id.lay_color).getVisibility());

        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "A");
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "B");
        ((SeekBar) v(R.id.seekBar2)).setProgress(30);
        assertEquals(30, text(1).getTextInfo().getTextAlpha());
        assertEquals(100, text(0).getTextInfo().getTextAlpha());
        assertEquals(100, white.getComponentInfo().getOpacity());
    }

    @Test
    public void doubleTapEditsTheTappedOfTwoTexts() {
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "A");
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "B");
        TextStickerView first = text(0), second = text(1);
        // Double-tapping the first of two texts must edit that one and leave the later text alone.
        doubleTap(first);
        textResult("A", Activity.RESULT_OK, "C");
        assertEquals("C", first.getTextInfo().getText());
        assertEquals("B", second.getTextInfo().getText());
    }

    @Test
    public void newTextKeepsEditorAlphaAfterAnotherWasFaded() {
        sticker(3, 0);
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "A");
        ((SeekBar) v(R.id.seekBar2)).setProgress(30);
        v(R.id.add_text).performClick();
        textResult("", Activity.RESULT_OK, "B");
        // The new text starts at full alpha, and the seek bar is reset to 100 to match the new
        // selection.
        assertEquals(30, text(0).getTextInfo().getTextAlpha());
        assertEquals(100, text(1).getTextInfo().getTextAlpha());
        assertEquals(100, ((SeekBar) v(R.id.seekBar2)).getProgress());
    }

    @Test
    public void tapOnFreePictureAreaBringsFrameTabsBack() {
        sticker(3, 0);
        // Adding a sticker hides the frame tabs in res_container.
        assertEquals(GONE, v(R.id.res_container).getVisibility());
        // A press at (2,2) on center_rel, away from the centred sticker, brings the tabs back and
        // deselects the sticker.
        touch(v(R.id.center_rel), ACTION_DOWN, 2, 2);
        assertEquals(VISIBLE, v(R.id.res_container).getVisibility());
        assertFalse(((StickerView) ((ViewGroup) v(R.id.txt_stkr_rel)).getChildAt(0)).getBorderVisbilty());
    }
}
