/*
 * Builds one sticker-picker page for each drawable prefix in a ViewPager. instantiateItem probes
 * the app's drawables named prefix plus 1, 2, 3 and so on, and hands the ids it finds to a
 * four-column GridView through DrawableSwatchAdapter. A tap reports the cell index and the page
 * index to the hosting context, so that context must implement SelectionListener. Pages are plain
 * views, so destroyItem only detaches them and isViewFromObject compares by identity.
 */
package unnamed;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Sticker pages for the create screen, one per selection type 0..15. Each page is a grid of the
 * drawables prefix + 1, prefix + 2, ... and a tap calls the context's
 * SelectionListener.onSelectionChanged(position, page). The FragmentManager is unused, the pages
 * are plain views.
 */
public class FramePagerAdapter extends PagerAdapter {

    // Drawable name prefixes in selection type order, as in ActivityPictureCreate.onSelectionChanged.
    private static final String[] PREFIXES = {"f_", "s_a", "s_d", "m_", "s_b", "s_e_", "p_", "i_",
            "k_", "l_", "s_c", "h_", "j_", "n_", "g_", "r_"};
    // Named after the sticker drawings of each type.
    private static final String[] TITLES = {"Stars", "Hearts", "Circles", "Diamonds", "Hexagons",
            "Triangles", "Pentagons", "Octagons", "Hexagrams", "Crosses", "Colour", "Moons",
            "Arrows", "Bolts", "Drops", "Bursts"};

    /**
     * Supplies the resources and package name for the drawable lookups, and receives tap callbacks
     * through a cast.
     */
    private final Context context;

    public FramePagerAdapter(Context context, FragmentManager fm) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // TITLES is indexed by the same page number, so it must be at least as long as PREFIXES.
        return PREFIXES.length;
    }

    @Override
    public CharSequence getPageTitle(int page) {
        return TITLES[page];
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        // Counts prefix + 1, prefix + 2, ... up to the first missing name.
        int count = 0;
        while (stickerId(page, count + 1) != 0) count++;
        // getIdentifier returns 0 for a missing name, so the first gap ends the page: with f_1 to
        // f_3 present and f_4 absent, the page has three cells even if f_5 exists.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) ids[i] = stickerId(page, i + 1);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new DrawableSwatchAdapter(context, ids));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the cell index, so the drawable picked is prefix plus (position + 1);
            // page is captured from instantiateItem.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SelectionListener) context).onSelectionChanged(position, page);
            }
        });
        // The grid itself is the page key returned to the pager, which isViewFromObject matches by
        // identity and destroyItem removes.
        container.addView(grid);
        return grid;
    }

    private int stickerId(int page, int n) {
        return context.getResources().getIdentifier(PREFIXES[page] + n, "drawable", context.getPackageName());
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
