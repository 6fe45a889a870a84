/*
 * Loads the DEFAULT frame rows once and shows them as a grid of square thumbnails, decoded from
 * the raw resources each row names. AppSettings.templateFlag decides both what cell 0 shows and
 * what a tap does. With the flag set, a tap starts the create screen with the position and the
 * cell's screen bounds, guarded by canLaunch against repeat taps. Without it, the position goes
 * back in AppSettings.selectedTemplateIndex with RESULT_OK.
 */
package com.torlanor.photoeditor.confetti.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torlanor.photoeditor.R;

import java.util.List;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.FrameDatabase;
import unnamed.FrameInfo;
import unnamed.ResourceHelper;

/**
 * Grid of the DEFAULT frames. Opened from the start screen (AppSettings.templateFlag) a tap
 * starts the create screen with that frame; opened from the create screen a tap hands the index
 * back through AppSettings.selectedTemplateIndex.
 */
public class ActivityTemplate extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Lets one tap start the create screen; the create screen sets it again when it opens.
     */
    public static boolean canLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameDatabase db = FrameDatabase.getInstance(getApplicationContext());
        final List<FrameInfo> frames = db.getFrames("DEFAULT");
        // The list is already copied out, so the shared helper can close; its next query reopens
        // through getReadableDatabase.
        db.close();
        // 100 dp per cell; AUTO_FIT then makes as many columns as the width holds, such as three
        // on a 360 dp wide screen.
        final int cellSize = ResourceHelper.dpToPx(this, 100);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        grid.setAdapter(new ArrayAdapter<FrameInfo>(this, 0, frames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every cell is built and decoded afresh as it scrolls
                // in.
                ImageView cell = new ImageView(getContext());
                cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                cell.setPadding(4, 4, 4, 4);
                if (AppSettings.templateFlag && position == 0) {
                    // The create screen reads index 0 as no frame, so this cell shows its add-photo button
                    cell.setImageResource(R.drawable.mug_selecter_gellery_add);
                    return cell;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, a sixteenth of the pixels, which
                // is enough for a 100 dp thumbnail.
                options.inSampleSize = 4;
                cell.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources()
                        .getIdentifier(getItem(position).getResource(), "raw", getPackageName()), options));
                return cell;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!AppSettings.templateFlag) {
            // The caller reads the index from the shared field, so it is set before the result and
            // finish.
            AppSettings.selectedTemplateIndex = position;
            setResult(RESULT_OK);
            finish();
        } else if (canLaunch) {
            // Cleared before starting, so a second tap during the transition does nothing until
            // the create screen sets it back.
            canLaunch = false;
            // The create screen's opening transition starts from the tapped cell.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            startActivity(new Intent(this, ActivityPictureCreate.class)
                    .putExtra("index", position)
                    .putExtra("openingAnim", true)
                    .putExtra("left", location[0])
                    .putExtra("top", location[1])
                    .putExtra("width", view.getWidth())
                    .putExtra("height", view.getHeight()));
        }
    }
}
