/*
 * Robolectric tests that drive ActivityText through its real layout. Each test launches the screen
 * with optional intent extras, then edits the AutoFitEditText and clicks tabs, swatch lists,
 * colour-picker dialogs and seek bars. It then presses OK and checks the result bundle's keys:
 * text, fontName, tColor, tAlpha, shadowColor, shadowProg, bgDrawable, bgColor and bgAlpha. Every
 * helper reads the activity and field stored by start, so start must run first in each test.
 * Native graphics mode lets text measurement, layout sizes and bitmaps give real values.
 */
package com.torlanor.photoeditor;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlanor.photoeditor.confetti.activity.ActivityText;
import com.torlanor.photoeditor.confetti.adapter.AdapterHorizontalListView;
import com.torlanor.photoeditor.confetti.widget.AutoFitEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorTest {
    /**
     * Each call to start replaces a and et, so once a test calls start a second time, every helper
     * acts on the new activity only.
     */
    private ActivityText a;
    private AutoFitEditText et;
    /**
     * Clock for synthetic touch events; touch advances it by a second after each UP, so each
     * gesture begins well after the previous one ended.
     */
    private long t;

    /**
     * setup() takes the activity through create, start, resume and visible, and idle then runs
     * posted main-looper work, so views are laid out before the test reads them.
     */
    private void start(Bundle extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityText.class);
        if (extras != null) i.putExtras(extras);
        a = Robolectric.buildActivity(ActivityText.class, i).setup().get();
        idle();
        et = v(R.id.auto_fit_edit_text);
    }

    /**
     * Runs every main-looper task due within 100 ms of simulated time, including Handler posts
     * such as the ad stubs' failure callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The generic return lets the caller pick the view type by assignment; a wrong type fails
     * there with a ClassCastException.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    /**
     * Clicks the item with a null view and an id equal to its position, and does not idle, so only
     * effects the listener makes at once can be asserted right after.
     */
    private void tap(int listId, int pos) {
        ((AdapterView<?>) v(listId)).performItemClick(null, pos, pos);
    }

    /**
     * Robolectric keeps the last intent given to setResult, so null here means this activity has
     * set no result yet, as with blank text.
     */
    private Bundle ok() {
        v(R.id.btn_ok).performClick();
        Intent r = shadowOf(a).getResultIntent();
        return r == null ? null : r.getExtras();
    }

    /**
     * Assumes the dialog's first three SeekBars in tree order are red, green and blue. It confirms
     * with the positive button and returns the packed colour the activity should then use, e.g.
     * (10, 200, 30) gives 0xFF0AC81E, since Color.rgb sets alpha to 255.
     */
    private int pick(int pickerId, int r, int g, int b) {
        click(pickerId);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        collect(d.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(r);
        bars.get(1).setProgress(g);
        bars.get(2).setProgress(b);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return Color.rgb(r, g, b);
    }

    /**
     * Walks the tree depth first, parent before children, so bars are collected in layout order.
     */
    private static void collect(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Typefaces are compared by how wide a fixed sample measures at size 40, not by identity;
     * mixing wide and narrow glyphs makes a monospace face stand clearly apart from a proportional
     * one.
     */
    private static float width(Typeface tf) {
        Paint p = new Paint();
        p.setTextSize(40);
        p.setTypeface(tf);
        return p.measureText("Wim ill");
    }

    private Typeface font(String path) {
        return Typeface.createFromAsset(a.getAssets(), path);
    }

    /**
     * Expects each tab to hold its icon ImageView as child 0, and asks the shadow which drawable
     * resource that icon was created from.
     */
    private int icon(int tabId) {
        ImageView iv = (ImageView) ((ViewGroup) v(tabId)).getChildAt(0);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, int action, float x) {
        // Down time t and event time 50 ms later, with y at the view's vertical middle, so only x
        // varies between events.
        MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        if (action == MotionEvent.ACTION_UP) t += 1000;
    }

    /**
     * One DOWN, one MOVE and one UP; when from equals to, the gesture acts as a tap.
     */
    private void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        idle();
    }

    @Test
    public void typedTextHintOkAndBack() {
        Bundle x = new Bundle();
        x.putString("X", "keep");
        start(x);
        TextView hint = v(R.id.hint_txt);
        et.setText("a");
        assertEquals(GONE, hint.getVisibility());
        et.setText("");
        assertEquals(VISIBLE, hint.getVisibility());
        // Text that is only whitespace counts as empty: OK sets no result, shows the warning toast
        // and leaves the activity open.
        et.setText("  \n ");
        assertNull(ok());
        assertEquals(a.getString(R.string.warn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        et.setText(" Hello\nworld ");
        Bundle b = ok();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The newline becomes a space and the outer spaces are trimmed.
        assertEquals("Hello world", b.getString("text"));
        assertEquals("", b.getString("fontName"));
        assertEquals(Color.parseColor("#4149b6"), b.getInt("tColor"));
        assertEquals(100, b.getInt("tAlpha"));
        assertEquals(Color.parseColor("#7641b6"), b.getInt("shadowColor"));
        assertEquals(5, b.getInt("shadowProg"));
        assertEquals("0", b.getString("bgDrawable"));
        // The default of -1 makes a missing key fail instead of matching 0.
        assertEquals(0, b.getInt("bgColor", -1));
        assertEquals(255, b.getInt("bgAlpha"));
        // Extras the caller passed in travel back unchanged in the result.
        assertEquals("keep", b.getString("X"));

        // Second activity: leaving with back sets no result intent, so the code stays
        // RESULT_CANCELED.
        start(null);
        et.setText("Hello");
        click(R.id.btn_back);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void fontGridTapSetsTypefaceAndFontName() {
        start(null);
        et.setText("Wim");
        GridView g = (GridView) ((ViewPager) v(R.id.imageviewPager)).getChildAt(0);
        int i = 0;
        while (!"DejaVuSansMono.ttf".equals(g.getAdapter().getItem(i))) i++;
        float before = width(et.getTypeface());
        g.performItemClick(null, i, i);
        float mono = width(font("fonts/DejaVuSansMono.ttf"));
        // Guards the test itself: if the default face already measured like the monospace one, the
        // next assertion would prove nothing.
        assertNotEquals(before, mono, 0.5);
        assertEquals(mono, width(et.getTypeface()), 0.01);
        Bundle b = ok();
        assertEquals("fonts/DejaVuSansMono.ttf", b.getString("fontName"));
        assertEquals("Wim", b.getString("text"));
    }

    @Test
    public void colourSwatchDialogAndAlphaBarSetTextColour() {
        start(null);
        click(R.id.lay_txtcolor);
        et.setText("Hi");
        tap(R.id.color_listview1, 4);
        assertEquals(Color.parseColor("#c54657"), et.getCurrentTextColor());
        // finish() under Robolectric does not destroy the activity, so the steps after an ok()
        // still act on the same views.
        assertEquals(Color.parseColor("#c54657"), ok().getInt("tColor"));
        int c = pick(R.id.color_picker1, 10, 200, 30);
        assertEquals(c, et.getCurrentTextColor());
        ((SeekBar) v(R.id.seekBar1)).setProgress(40);
        // Progress 40 gives alpha 0.4, so this bar runs on a 0–100 scale.
        assertEquals(0.4f, et.getAlpha(), 0.001);
        Bundle b = ok();
        assertEquals(c, b.getInt("tColor"));
        assertEquals(40, b.getInt("tAlpha"));
    }

    @Test
    public void shadowSwatchDialogAndBarSetShadow() {
        start(null);
        click(R.id.lay_txtshadow);
        et.setText("Hi");
        tap(R.id.color_listview2, 0);
        assertEquals(Color.parseColor("#4182b6"), et.getShadowColor());
        assertEquals(Color.parseColor("#4182b6"), ok().getInt("shadowColor"));
        int c = pick(R.id.color_picker2, 200, 20, 90);
        assertEquals(c, et.getShadowColor());
        ((SeekBar) v(R.id.seekBar2)).setProgress(12);
        // The bar's progress is used as the shadow radius directly, and changing it keeps the
        // chosen colour.
        assertEquals(12f, et.getShadowRadius(), 0.001);
        assertEquals(c, et.getShadowColor());
        Bundle b = ok();
        assertEquals(c, b.getInt("shadowColor"));
        assertEquals(12, b.getInt("shadowProg"));
    }

    @Test
    public void backgroundImageSwatchDialogNoneAndAlpha() {
        start(null);
        click(R.id.lay_txtbg);
        et.setText("Hi");
        ImageView p = v(R.id.lay_back_txt);
        tap(R.id.listview, 3);
        assertEquals(VISIBLE, p.getVisibility());
        // The chosen background image is scaled to the text field's width.
        assertEquals(et.getWidth(), ((BitmapDrawable) p.getDrawable()).getBitmap().getWidth());
        Bundle b = ok();
        assertEquals("btxt3", b.getString("bgDrawable"));
        assertEquals(0, b.getInt("bgColor"));

        // Choosing a colour swatch clears the image: bgDrawable goes back to "0" and the preview's
        // bitmap becomes null.
        tap(R.id.color_listview3, 2);
        b = ok();
        assertEquals(Color.parseColor("#7641b6"), b.getInt("bgColor"));
        assertEquals("0", b.getString("bgDrawable"));
        assertNull(((BitmapDrawable) p.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#7641b6"), ((ColorDrawable) p.getBackground()).getColor());

        int c = pick(R.id.color_picker3, 5, 6, 7);
        assertEquals(c, ok().getInt("bgColor"));
        assertEquals(c, ((ColorDrawable) p.getBackground()).getColor());
        ((SeekBar) v(R.id.seekBar3)).setProgress(51);
        // The background bar runs on a 0–255 scale: 51 / 255 = 0.2.
        assertEquals(0.2f, p.getAlpha(), 0.001);

        // "None" hides the preview and clears both image and colour, but keeps the alpha of 51.
        click(R.id.txt_bg_none);
        assertEquals(GONE, p.getVisibility());
        b = ok();
        assertEquals("0", b.getString("bgDrawable"));
        assertEquals(0, b.getInt("bgColor", -1));
        assertEquals(51, b.getInt("bgAlpha"));
    }

    @Test
    public void backgroundPanelScrollsToEachControlOnSmallScreen() {
        start(null);
        click(R.id.lay_txtbg);
        Rect r = new Rect();
        // Each control is scrolled into view at once and must then show its full height, so the
        // background panel has to scroll when the screen is small.
        for (int id : new int[]{R.id.listview, R.id.color_listview3, R.id.txt_bg_none, R.id.color_picker3, R.id.seekBar3}) {
            View c = v(id);
            c.requestRectangleOnScreen(new Rect(0, 0, c.getWidth(), c.getHeight()), true);
            assertTrue(c.getGlobalVisibleRect(r));
            assertEquals(c.getHeight(), r.height());
        }
    }

    @Test
    public void eachTabShowsOnlyItsPanelAndPressedIcon() {
        start(null);
        int[] tabs = {R.id.lay_txtfont, R.id.lay_txtcolor, R.id.lay_txtshadow, R.id.lay_txtbg};
        int[] panels = {R.id.font_grid_rel, R.id.color_rel, R.id.shadow_rel, R.id.bg_rel};
        int[] off = {R.drawable.ic_text, R.drawable.ic_color, R.drawable.ic_dropshedow, R.drawable.ic_bg};
        // The background tab uses ic_bg for both states, so its icon is never shown to change when
        // pressed.
        int[] on = {R.drawable.ic_text_press, R.drawable.ic_color_press, R.drawable.ic_dropshedow_press, R.drawable.ic_bg};
        for (int i = 0; i < 4; i++) {
            click(tabs[i]);
            assertEquals(VISIBLE, v(R.id.lay_below).getVisibility());
            assertEquals(R.drawable.ic_keyboard, icon(R.id.laykeyboard));
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? VISIBLE : GONE, v(panels[j]).getVisibility());
                assertEquals(i == j ? on[j] : off[j], icon(tabs[j]));
            }
        }
        // The keyboard button shows its pressed icon and returns every tab to its unpressed icon.
        v(R.id.laykeyboard).performClick();
        assertEquals(R.drawable.ic_keyboard_press, icon(R.id.laykeyboard));
        for (int j = 0; j < 4; j++) assertEquals(off[j], icon(tabs[j]));
    }

    @Test
    public void existingTextIsRestoredAndReturnedUnchanged() {
        Bundle x = new Bundle();
        x.putString("text", "Hi there");
        x.putString("fontName", "fonts/DejaVuSerif.ttf");
        x.putInt("tColor", Color.rgb(200, 10, 10));
        x.putInt("tAlpha", 60);
        x.putInt("shadowColor", Color.rgb(10, 200, 10));
        x.putInt("shadowProg", 9);
        x.putString("bgDrawable", "btxt3");
        x.putInt("bgColor", Color.rgb(10, 10, 200));
        x.putInt("bgAlpha", 128);
        start(x);
        ImageView p = v(R.id.lay_back_txt);
        assertEquals("Hi there", et.getText().toString());
        assertEquals(GONE, v(R.id.hint_txt).getVisibility());
        assertEquals(width(font("fonts/DejaVuSerif.ttf")), width(et.getTypeface()), 0.01);
        assertEquals(Color.rgb(200, 10, 10), et.getCurrentTextColor());
        // A stored tAlpha of 60 gives alpha 0.6; below, a bgAlpha of 128 gives 128 / 255, about
        // 0.502.
        assertEquals(0.6f, et.getAlpha(), 0.001);
        assertEquals(60, ((SeekBar) v(R.id.seekBar1)).getProgress());
        assertEquals(Color.rgb(10, 200, 10), et.getShadowColor());
        assertEquals(9f, et.getShadowRadius(), 0.001);
        assertEquals(9, ((SeekBar) v(R.id.seekBar2)).getProgress());
        assertEquals(128, ((SeekBar) v(R.id.seekBar3)).getProgress());
        assertEquals(VISIBLE, p.getVisibility());
        assertNotNull(((BitmapDrawable) p.getDrawable()).getBitmap());
        assertEquals(Color.rgb(10, 10, 200), ((ColorDrawable) p.getBackground()).getColor());
        assertEquals(128 / 255f, p.getAlpha(), 0.001);
        Bundle b = ok();
        // Every key passed in comes back with the same value; the key serves as the assertion
        // message.
        for (String k : x.keySet()) assertEquals(k, x.get(k), b.get(k));
    }

    @Test
    public void autoFitShrinksLongTextAndKeepsLayoutSizeForShort() {
        start(null);
        // Bounds are 40 sp and 8 sp converted at the test display's density, so the expected pixel
        // sizes follow that density.
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, a.getResources().getDisplayMetrics());
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, a.getResources().getDisplayMetrics());
        et.setText("Hi");
        assertEquals(max, et.getTextSize(), 0.01);
        // A 150 × 60 px box is set before the long text; short text such as "Hi" keeps the maximum
        // size at any box size.
        et.layout(0, 0, 150, 60);
        String text = "The quick brown fox jumps over the lazy dog again";
        et.setText(text);
        float size = et.getTextSize();
        assertTrue(size < max && size > min);
        // Rebuilds a layout at the fitted size with the same paint and width, to check that the
        // text really fits within 60 px of height.
        assertTrue(new StaticLayout(text, et.getPaint(), 150, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight() <= 60);
        et.setText("Hi");
        assertEquals(max, et.getTextSize(), 0.01);
        // 3000 characters cannot fit even at the minimum, so the size stops at the minimum rather
        // than going below it.
        et.setText(new String(new char[3000]).replace('\0', 'w'));
        assertEquals(min, et.getTextSize(), 0.01);
    }

    @Test
    public void horizontalListTapReportsItemAndDragScrolls() {
        start(null);
        click(R.id.lay_txtcolor);
        AdapterHorizontalListView lv = v(R.id.color_listview1);
        List<Integer> got = new ArrayList<>();
        lv.setOnItemClickListener((parent, view, pos, id) -> got.add(pos));
        int h = lv.getHeight(), n = lv.getAdapter().getCount();
        // Precondition: the items together are wider than the list, so it can scroll; the expected
        // positions below assume items about h wide.
        assertTrue(h > 0 && lv.getWidth() < n * h);
        // Trace: the tap at 1.5h hits item 1. Dragging from 3h to h scrolls by 2h, so the tap at
        // 0.5h lands at 2.5h, on item 2. A huge left drag clamps at the end, so the tap near the
        // right edge hits n − 1. A huge right drag clamps at the start, so the last tap hits 0.
        // Drags report no clicks.
        drag(lv, 1.5f * h, 1.5f * h);
        drag(lv, 3 * h, h);
        drag(lv, 0.5f * h, 0.5f * h);
        drag(lv, lv.getWidth() - 10, -100 * h);
        drag(lv, lv.getWidth() - 10, lv.getWidth() - 10);
        drag(lv, 0, 100 * h);
        drag(lv, 0.5f * h, 0.5f * h);
        assertEquals(List.of(1, 2, n - 1, 0), got);
    }
}
