/*
 * Adapter over "#rrggbb" strings that turns each into a plain view filled with that colour, inset
 * so neighbours have a gap. Colours are parsed on every getItem call, and getView uses getItem, so
 * a string Color.parseColor rejects throws when its swatch is built.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Square colour swatches for a list. getItem gives the parsed colour of a "#rrggbb" entry.
 */
public class ColorSwatchAdapter extends BaseAdapter {

    private final Context context;
    private final String[] colors;

    public ColorSwatchAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return Color.parseColor(colors[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new view.
        View view = new View(context);
        // The colour is inset by a few pixels so neighbouring swatches stay apart.
        int inset = (int) (4 * context.getResources().getDisplayMetrics().density);
        view.setBackground(new InsetDrawable(new ColorDrawable((Integer) getItem(position)), inset));
        return view;
    }
}
