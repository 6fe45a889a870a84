/*
 * Lists the files in assets/fonts once, at construction, and serves a single pager page: a
 * three-column grid with one "Abc" sample per font. Each cell loads its typeface from the asset
 * when it is built. A tap sends "fonts/" plus the file name to the listener from
 * setFontSelectListener, which must be set before the page is tapped.
 */
package unnamed;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;

/**
 * One page holding a grid of the fonts in assets/fonts, each shown as "Abc" in its typeface. A tap
 * reports the asset path "fonts/<file>". The FragmentManager is unused, the pages are plain views.
 */
public class FontPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] fonts;
    private FontSelectListener listener;

    public FontPagerAdapter(Context context, FragmentManager fm) {
        this.context = context;
        try {
            fonts = context.getAssets().list("fonts");
        } catch (IOException e) {
            // An unreadable assets folder fails construction outright instead of leaving an empty
            // list.
            throw new RuntimeException(e);
        }
    }

    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Always one page, so the page index passed to instantiateItem is never used.
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(context);
                cell.setText("Abc");
                cell.setTextSize(24);
                cell.setTextColor(Color.WHITE);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 16, 0, 16);
                // A new Typeface is created each time a cell is built, with no caching between
                // cells.
                cell.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onFontSelected("fonts/" + fonts[position]);
            }
        });
        container.addView(grid);
        // The page object is the view itself, which isViewFromObject and destroyItem rely on.
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
