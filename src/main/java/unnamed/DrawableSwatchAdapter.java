/*
 * Adapter over an array of drawable resource ids. Each position becomes a padded ImageView showing
 * that drawable; getItem returns the id boxed as an Integer and getItemId the position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Image swatches for a list, one per drawable id. getItem gives the id.
 */
public class DrawableSwatchAdapter extends BaseAdapter {

    private final Context context;
    private final int[] drawableIds;

    public DrawableSwatchAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view per call; convertView is never reused.
        ImageView view = new ImageView(context);
        // Padding keeps neighbouring images apart. In a grid the cell height follows the image's
        // shape at the column width.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setAdjustViewBounds(true);
        view.setImageResource(drawableIds[position]);
        return view;
    }
}
