/*
 * An Android screen for composing a styled text label. The user types into an auto-fitting edit
 * field and picks a font from a pager, text and shadow colors from swatch lists or picker dialogs,
 * a shadow radius, text and background opacity, and a background that is either a bundled drawable
 * or a solid color drawn in a preview image behind the text. Starting values come from the
 * launching intent's extras, applied in a runnable posted after the first layout; OK writes the
 * current state back under the same keys and returns RESULT_OK. A global layout listener tracks
 * whether the soft keyboard is visible and, through the shared restoreKeyboard and currentTab
 * fields, swaps between the keyboard and the styling panels. A banner ad is loaded and follows the
 * activity's pause, resume and destroy calls.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlanor.photoeditor.R;
import com.torlanor.photoeditor.confetti.adapter.AdapterHorizontalListView;
import com.torlanor.photoeditor.confetti.widget.AutoFitEditText;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import unnamed.ColorSwatchAdapter;
import unnamed.DrawableSwatchAdapter;
import unnamed.FontPagerAdapter;
import unnamed.ResourceHelper;
import unnamed.FontSelectListener;
import unnamed.ColorPickerDialog;
import unnamed.BaseActivity;

/**
 * The activity is the single click listener for back, OK, the keyboard and styling tabs and the
 * "none" background button, and the seek bar listener for all three sliders, dispatching on view
 * id in each case.
 */
@SuppressWarnings("ALL")
public class ActivityText extends BaseActivity implements OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * layBelow holds the four styling panels (font grid, color, shadow, background), and a tab
     * click leaves exactly one of them visible.
     */
    private RelativeLayout btnBack, btnOk, layKeyboard,
            layBelow, fontGridRel, colorRel, shadowRel, bgRel;
    private ViewPager viewPager;
    private FontPagerAdapter pagerAdapter;
    private AutoFitEditText editText;
    /**
     * Extras from the launching intent, later reused as the result bundle, so any caller keys that
     * are not overwritten pass back unchanged.
     */
    private Bundle extras;
    private ImageView previewImage;
    private TextView hintTxt;
    private RelativeLayout layTxtColor, layTxtFont, layTxtShadow, layTxtBg;
    private SeekBar textAlphaSeek, shadowSeek, bgAlphaSeek;
    private InputMethodManager inputMethodManager;
    private Typeface typeface;
    /**
     * Background opacity on a 0–255 scale, matching the division by 255 in onProgressChanged.
     */
    private int bgAlpha = 255;
    /**
     * A value of 0 means no solid background color; restoreArguments skips color 0.
     */
    private int bgColor = 0;
    /**
     * Either "0" for no image or a drawable resource name such as "btxt3", resolved by name with
     * getIdentifier.
     */
    private String bgDrawable = "0";
    /**
     * Cleared by the layout listener once the keyboard is seen; while it is false, a later
     * keyboard hide re-clicks currentTab so a styling panel reappears. The keyboard tab sets it
     * back to true.
     */
    boolean restoreKeyboard = true;
    /**
     * Last styling tab chosen, starting as the font tab; this is the panel restored when the
     * keyboard closes.
     */
    View currentTab;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        typeface = Typeface.createFromAsset(getAssets(), "GOTHAM-BOOK.OTF");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();
        initViewPager();
        // Posting defers the work until the views are laid out, so editText has real width and
        // height when restoreArguments scales a background bitmap to it; the keyboard tab is then
        // clicked to open the keyboard.
        previewImage.post(new Runnable() {

            @Override
            public void run() {
                restoreArguments();
                layKeyboard.performClick();
            }
        });
        ((TextView) findViewById(R.id.headertext)).setTypeface(typeface);

        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard visible: highlight its tab, hide the styling panels and mark that a
                // later hide should restore the panel.
                if (isKeyboardShown(editText.getRootView())) {
                    ((ImageView) layKeyboard.getChildAt(0)).setImageResource(R.drawable.ic_keyboard_press);
                    layBelow.setVisibility(View.INVISIBLE);
                    updateTabIcons(R.id.laykeyboard);
                    restoreKeyboard = false;
                } else {
                    ((ImageView) layKeyboard.getChildAt(0)).setImageResource(R.drawable.ic_keyboard);
                    // Only after the keyboard has been seen open since the last keyboard-tab
                    // click; this stops the first hidden layout pass from opening a panel.
                    if (!restoreKeyboard) {
                        updateTabIcons(currentTab.getId());
                        currentTab.performClick();
                    }
                }
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("418955ED90A5C29741F20BEBA82B08CB").build();
        adView.loadAd(adRequest);
        // The banner is made visible only once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each lifecycle callback forwards to the ad view, guarded against a null view.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Treats the keyboard as open when the visible window frame ends more than 128 dp above the
     * root view's bottom, so small insets such as a navigation bar don't count.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */
        int heightDiff = rootView.getBottom() - r.bottom;

        // Example: density 2.0 gives a 256 px threshold; a root bottom of 1920 and a frame bottom
        // of 1100 give 820 > 256, so the keyboard is shown.
        boolean isShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
        Log.i("testing", "isKeyboardShown ? " + isShown
                + ", heightDiff:" + heightDiff + ", density:" + dm.density
                + "root view height:" + rootView.getHeight() + ", rect:" + r);
        return isShown;
    }

    /**
     * Initiate views programmatically
     */
    private void initViews() {
        editText = (AutoFitEditText) findViewById(R.id.auto_fit_edit_text);
        previewImage = (ImageView) findViewById(R.id.lay_back_txt);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnOk = (RelativeLayout) findViewById(R.id.btn_ok);
        hintTxt = (TextView) findViewById(R.id.hint_txt);
        layBelow = (RelativeLayout) findViewById(R.id.lay_below);
        layKeyboard = (RelativeLayout) findViewById(R.id.laykeyboard);
        layTxtFont = (RelativeLayout) findViewById(R.id.lay_txtfont);
        layTxtColor = (RelativeLayout) findViewById(R.id.lay_txtcolor);
        layTxtShadow = (RelativeLayout) findViewById(R.id.lay_txtshadow);
        layTxtBg = (RelativeLayout) findViewById(R.id.lay_txtbg);
        fontGridRel = (RelativeLayout) findViewById(R.id.font_grid_rel);
        colorRel = (RelativeLayout) findViewById(R.id.color_rel);
        shadowRel = (RelativeLayout) findViewById(R.id.shadow_rel);
        bgRel = (RelativeLayout) findViewById(R.id.bg_rel);

        // The font tab is the default panel to restore until another tab is clicked.
        currentTab = layTxtFont;

        textAlphaSeek = (SeekBar) findViewById(R.id.seekBar1);
        shadowSeek = (SeekBar) findViewById(R.id.seekBar2);
        bgAlphaSeek = (SeekBar) findViewById(R.id.seekBar3);
        // progress is still its initial 100 here; onProgressChanged turns it into alpha 100 / max.
        textAlphaSeek.setProgress(progress);

        // The hint overlay is visible only while the field is empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    hintTxt.setVisibility(View.VISIBLE);
                } else {
                    hintTxt.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.txt_bg_none).setOnClickListener(this);

        AdapterHorizontalListView listView = (AdapterHorizontalListView) findViewById(R.id.listview);
        // Swatch thumbnails come from the s_btxtN drawables, but a click loads the full drawable
        // named btxtN for the same position, so the two sets must stay in the same order. For
        // example, position 3 loads "btxt3".
        ListAdapter adpt = new DrawableSwatchAdapter(this, bgDrawables);
        listView.setAdapter(adpt);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                previewImage.setVisibility(View.VISIBLE);
                String name = "btxt" + String.valueOf(position);
                int resId = getResources().getIdentifier(name, "drawable", getPackageName());
                bgDrawable = name;
                // A chosen image clears the stored solid color, so the result reports only the
                // image.
                bgColor = 0;
                // The bitmap is scaled to the current size of the edit field so the preview
                // matches the text area.
                previewImage.setImageBitmap(ResourceHelper.loadScaledBitmap(ActivityText.this, resId, editText.getWidth(), editText.getHeight()));
            }
        });

        findViewById(R.id.color_picker3).setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The picker opens at the current background color; a choice clears the drawable
                // and the bitmap so only the solid color fills the preview.
                new ColorPickerDialog(ActivityText.this, bgColor, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        bgDrawable = "0";
                        bgColor = color;

                        previewImage.setImageBitmap(null);
                        previewImage.setBackgroundColor(bgColor);
                        previewImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }
                }).show();
            }
        });

        // Shadow colors go through applyColor type 2, which also stores the hex string that the
        // shadow slider reuses.
        findViewById(R.id.color_picker2).setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(ActivityText.this, shadowColor, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        applyColor(color, 2);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }
                }).show();
            }
        });

        // Text colors go through applyColor type 1.
        findViewById(R.id.color_picker1).setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                new ColorPickerDialog(ActivityText.this, textColor, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        applyColor(color, 1);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {

                    }
                }).show();
            }
        });

        // All three swatch lists share colorPalette. The int cast requires each adapter to return
        // an Integer color from getItem.
        AdapterHorizontalListView bgColorList = (AdapterHorizontalListView) findViewById(R.id.color_listview3);
        final ListAdapter bgColorAdapter = new ColorSwatchAdapter(this, colorPalette);
        bgColorList.setAdapter(bgColorAdapter);
        bgColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bgDrawable = "0";
                bgColor = (int) bgColorAdapter.getItem(position);
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundColor(bgColor);
                previewImage.setVisibility(View.VISIBLE);
            }
        });

        AdapterHorizontalListView shadowColorList = (AdapterHorizontalListView) findViewById(R.id.color_listview2);
        final ListAdapter shadowColorAdapter = new ColorSwatchAdapter(this, colorPalette);
        shadowColorList.setAdapter(shadowColorAdapter);
        shadowColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyColor((int) shadowColorAdapter.getItem(position), 2);
            }
        });

        AdapterHorizontalListView textColorList = (AdapterHorizontalListView) findViewById(R.id.color_listview1);
        final ListAdapter textColorAdapter = new ColorSwatchAdapter(this, colorPalette);
        textColorList.setAdapter(textColorAdapter);
        textColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyColor((int) textColorAdapter.getItem(position), 1);
            }
        });

        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        layKeyboard.setOnClickListener(this);
        layTxtFont.setOnClickListener(this);
        layTxtColor.setOnClickListener(this);
        layTxtShadow.setOnClickListener(this);
        layTxtBg.setOnClickListener(this);
        textAlphaSeek.setOnSeekBarChangeListener(this);
        shadowSeek.setOnSeekBarChangeListener(this);
        bgAlphaSeek.setOnSeekBarChangeListener(this);
        // This runs after the listener is attached, so it triggers onProgressChanged when the
        // value changes and sets a radius-5 shadow in the default color, because no shadow hex has
        // been stored yet.
        shadowSeek.setProgress(5);

        // Asks for the keyboard at once; the posted keyboard-tab click asks again after layout.
        inputMethodManager.showSoftInput(editText, 0);


    }

    /**
     * Initiate ViewPager programmatically
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.imageviewPager);
        pagerAdapter = new FontPagerAdapter(this, getFragmentManager());

        // fontPath is an asset path, stored in fontName for the result bundle and loaded with
        // createFromAsset.
        pagerAdapter.setFontSelectListener(new FontSelectListener() {
            @Override
            public void onFontSelected(String fontPath) {
                fontName = fontPath;
                Editable e = editText.getText();
                Typeface tf = Typeface.createFromAsset(getAssets(), fontName);
                editText.setTypeface(tf);
                // Reassigns the field's current text after the typeface change, which runs text
                // change handling for the field again.
                editText.setText(e);
                editText.invalidate();
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Restore arguments
     */
    private void restoreArguments() {
        // With no extras, every field keeps its initializer default, and those defaults match the
        // fallbacks below.
        extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("text", "");
            fontName = extras.getString("fontName", "");
            textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
            textAlpha = extras.getInt("tAlpha", 100);
            shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
            shadowProgress = extras.getInt("shadowProg", 5);
            bgDrawable = extras.getString("bgDrawable", "0");
            bgColor = extras.getInt("bgColor", 0);
            bgAlpha = extras.getInt("bgAlpha", 255);

            editText.setText(this.text);
            // Setting slider progress fires onProgressChanged, which applies text alpha and shadow
            // radius to the field, as long as the value differs from the slider's current one.
            textAlphaSeek.setProgress(textAlpha);
            shadowSeek.setProgress(shadowProgress);

            try {
                applyColor(textColor, 1);
                applyColor(shadowColor, 2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A stored drawable name is resolved back to a resource id and scaled to the edit
            // field's size.
            if (!bgDrawable.equals("0")) {
                int resId = getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
                previewImage.setImageBitmap(ResourceHelper.loadScaledBitmap(ActivityText.this, resId, editText.getWidth(), editText.getHeight()));
                previewImage.setVisibility(View.VISIBLE);
                previewImage.postInvalidate();
                previewImage.requestLayout();
            }

            // A color of exactly 0 is treated as no color, so fully transparent black cannot be
            // restored.
            if (bgColor != 0) {
                previewImage.setBackgroundColor(bgColor);
                previewImage.setVisibility(View.VISIBLE);
            }

            // Fires onProgressChanged, which sets the preview's opacity as progress / 255.
            bgAlphaSeek.setProgress(bgAlpha);

            // createFromAsset throws for a missing or unreadable asset; the empty catch keeps the
            // field's current typeface.
            try {
                Typeface tf = Typeface.createFromAsset(getAssets(), fontName);
                editText.setTypeface(tf);
            } catch (Exception e) {

            }
        }
    }


    // OnClickListener OVERRIDE FUNCTION.
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                finish();
                break;
            // The label is returned only when it contains non-whitespace text; otherwise a warning
            // toast is shown and the screen stays open.
            case R.id.btn_ok:
            if (editText.getText().toString().trim().length() > 0) {
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(buildResultBundle());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                Toast.makeText(
                        ActivityText.this,
                        getResources().getString(R.string.warn_text),
                        Toast.LENGTH_SHORT).show();
            }
            break;

            // Setting restoreKeyboard lets the layout listener restore currentTab again after this
            // keyboard session ends.
            case R.id.laykeyboard: {
                keyboardRequested = true;
                restoreKeyboard = true;
                updateTabIcons(v.getId());
                inputMethodManager.showSoftInput(editText, 0);
                break;
            }

            // Each styling tab records itself as currentTab, shows only its panel and hides the
            // keyboard; the layout listener then sees the keyboard closed.
            case R.id.lay_txtfont:
                updateTabIcons(v.getId());
                currentTab = v;
                fontGridRel.setVisibility(View.VISIBLE);
                colorRel.setVisibility(View.GONE);
                shadowRel.setVisibility(View.GONE);
                bgRel.setVisibility(View.GONE);
                layBelow.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.lay_txtcolor:
                updateTabIcons(v.getId());
                currentTab = v;
                fontGridRel.setVisibility(View.GONE);
                colorRel.setVisibility(View.VISIBLE);
                shadowRel.setVisibility(View.GONE);
                bgRel.setVisibility(View.GONE);
                layBelow.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.lay_txtshadow:
                updateTabIcons(v.getId());
                currentTab = v;
                fontGridRel.setVisibility(View.GONE);
                colorRel.setVisibility(View.GONE);
                shadowRel.setVisibility(View.VISIBLE);
                bgRel.setVisibility(View.GONE);
                layBelow.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            case R.id.lay_txtbg:
                updateTabIcons(v.getId());
                currentTab = v;
                fontGridRel.setVisibility(View.GONE);
                colorRel.setVisibility(View.GONE);
                shadowRel.setVisibility(View.GONE);
                bgRel.setVisibility(View.VISIBLE);
                layBelow.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                break;
            // Clears both background sources, so the result bundle reports neither an image nor a
            // color.
            case R.id.txt_bg_none:
                previewImage.setVisibility(View.GONE);
                bgDrawable = "0";
                bgColor = 0;
                break;
        }
    }

    int lastProgress = 0;
    int pendingValue = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shared by all three sliders, so this holds whichever slider moved last.
        this.progress = progress;
        lastProgress = progress;
        switch (seekBar.getId()) {
            case R.id.seekBar2:
                // Before any shadow color is applied, shadowColorHex is empty and a fixed default
                // color is used; the slider value is the shadow blur radius.
                if (shadowColorHex.equals(""))
                    editText.setShadowLayer(progress, 0, 0, Color.parseColor("#fdab52"));
                else
                    editText.setShadowLayer(progress, 0, 0, Color.parseColor("#" + shadowColorHex));
                break;
            case R.id.seekBar1:
                // Opacity is the slider's fraction of its maximum; for example, progress 50 of max
                // 100 gives 0.5.
                editText.setAlpha((float) seekBar.getProgress() / seekBar.getMax());
                break;
            case R.id.seekBar3:
                // Assumes a 0–255 slider; for example, 128 gives an alpha of about 0.502.
                previewImage.setAlpha((float) (progress) / 255);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Build Bundle to return the results
     */
    private Bundle buildResultBundle() {

        // Launched without extras, the result still needs a bundle to write into.
        if (extras == null)
            extras = new Bundle();

        // Trimmed, with line breaks turned into spaces, so "Hi\nthere " comes back as "Hi there".
        text = editText.getText().toString().trim().replace("\n", " ");
        extras.putString("text", text);
        extras.putString("fontName", fontName);
        extras.putInt("tColor", textColor);
        // Opacity and shadow radius are read from the sliders rather than the fields, so they
        // reflect any user changes.
        extras.putInt("tAlpha", textAlphaSeek.getProgress());
        extras.putInt("shadowColor", shadowColor);
        extras.putInt("shadowProg", shadowSeek.getProgress());
        extras.putString("bgDrawable", bgDrawable);
        extras.putInt("bgColor", bgColor);
        extras.putInt("bgAlpha", bgAlphaSeek.getProgress());
        return extras;
    }

    // type 1 sets the text color, type 2 the shadow color
    private void applyColor(int color, int type) {

        if (type == 1) {
            try {

                textColor = color;
                textColorHex = Integer.toHexString(textColor);
                editText.setTextColor(Color.parseColor("#" + textColorHex));


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 2) {
            try {
                shadowColor = color;
                int progress = shadowSeek.getProgress();
                // Stored so that later shadow slider moves keep this color.
                shadowColorHex = Integer.toHexString(shadowColor);
                editText.setShadowLayer(progress, 0, 0, Color.parseColor("#" + shadowColorHex));

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Resets the keyboard, font, color and shadow icons to normal, then highlights the one
     * matching selectedId. The background tab's icon is not changed here.
     */
    public void updateTabIcons(int selectedId) {
        ((ImageView) layKeyboard.getChildAt(0)).setImageResource(R.drawable.ic_keyboard);
        ((ImageView) layTxtFont.getChildAt(0)).setImageResource(R.drawable.ic_text);
        ((ImageView) layTxtColor.getChildAt(0)).setImageResource(R.drawable.ic_color);
        ((ImageView) layTxtShadow.getChildAt(0)).setImageResource(R.drawable.ic_dropshedow);
        if (selectedId == R.id.laykeyboard)
            ((ImageView) layKeyboard.getChildAt(0)).setImageResource(R.drawable.ic_keyboard_press);
        if (selectedId == R.id.lay_txtfont)
            ((ImageView) layTxtFont.getChildAt(0)).setImageResource(R.drawable.ic_text_press);
        if (selectedId == R.id.lay_txtcolor)
            ((ImageView) layTxtColor.getChildAt(0)).setImageResource(R.drawable.ic_color_press);
        if (selectedId == R.id.lay_txtshadow)
            ((ImageView) layTxtShadow.getChildAt(0)).setImageResource(R.drawable.ic_dropshedow_press);
    }

    /**
     * These stay empty until applyColor runs for the matching type.
     */
    String textColorHex = "";
    String shadowColorHex = "";
    private String fontName = "";

    /**
     * Thumbnails for the background list; index N must line up with the btxtN drawable loaded on
     * click.
     */
    int[] bgDrawables = {R.drawable.s_btxt0, R.drawable.s_btxt1, R.drawable.s_btxt2,
            R.drawable.s_btxt3, R.drawable.s_btxt4, R.drawable.s_btxt5,
            R.drawable.s_btxt6, R.drawable.s_btxt7, R.drawable.s_btxt8,
            R.drawable.s_btxt9, R.drawable.s_btxt10, R.drawable.s_btxt11,
            R.drawable.s_btxt12, R.drawable.s_btxt13, R.drawable.s_btxt14,
            R.drawable.s_btxt15, R.drawable.s_btxt16, R.drawable.s_btxt17,
            R.drawable.s_btxt18, R.drawable.s_btxt19, R.drawable.s_btxt20,
            R.drawable.s_btxt21, R.drawable.s_btxt22, R.drawable.s_btxt23,
            R.drawable.s_btxt24};

    private boolean keyboardRequested = true;

    /**
     * One palette backs the text, shadow and background swatch lists.
     */
    String[] colorPalette = {"#4182b6", "#4149b6", "#7641b6",
            "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847", "#67bb43",
            "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b", "#4b86b4",
            "#93b6d2", "#72aa52", "#67aa59", "#fa7916", "#16a1fa", "#165efa", "#1697fa"};

    /**
     * Initial value for the text opacity slider in initViews, later overwritten by every slider
     * change.
     */
    int progress = 100;
    /**
     * These defaults match the fallbacks restoreArguments uses for missing extras.
     */
    private int shadowColor = Color.parseColor("#7641b6");
    private int shadowProgress = 5;
    private int textAlpha = 100;
    private int textColor = Color.parseColor("#4149b6");
    private String text = "";

}
