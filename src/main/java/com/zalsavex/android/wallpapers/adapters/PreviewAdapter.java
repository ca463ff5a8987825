/*
 * Fills a grid with preview images from an array of strings, one cell per entry. A string starting
 * with "local" is a file path once that prefix is removed; others are passed to Picasso as they
 * are. Each load is fitted and center-cropped over a placeholder, and the image view's alpha is
 * animated to full over 250 ms once the image arrives. Entries are read back through
 * getItemString, while getItem and getItemId return fixed values.
 */
package com.zalsavex.android.wallpapers.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalsavex.android.wallpapers.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PreviewAdapter extends BaseAdapter {
    private Context context;
    private final String[] previews;

    public PreviewAdapter(Context context, String[] previews) {
        this.context = context;
        this.previews = previews;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View grid;
        // Read before the convertView check because both branches load it into the cell's image
        // view.
        String url = previews[position];
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.preview_item_image, parent, false);
            // Only newly inflated cells are set here; a recycled cell keeps the setting from when
            // it was inflated.
            grid.setClickable(false);

            final ImageView imageView = (ImageView) grid.findViewById(R.id.preview_item_image);
            // Because startsWith has already matched, replaceFirst removes exactly the leading
            // prefix, e.g. "local/sdcard/w.png" becomes the file /sdcard/w.png.
            if (url.startsWith("local")) {
                File file = new File(url.replaceFirst("local", ""));
                Picasso.with(context).load(Uri.fromFile(file))
                        .placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The fade runs on the image view, not the whole cell; onError animates
                        // nothing.
                        imageView.animate().alpha(1f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Picasso.with(context).load(url).placeholder(R.drawable.placeholder_bg)
                        .fit().centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.animate().alpha(1f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        } else {
            // No holder is kept, so a recycled cell finds its image view again with findViewById
            // and is loaded exactly as in the new-cell branch.
            grid = convertView;
            final ImageView imageView = (ImageView) grid.findViewById(R.id.preview_item_image);
            if (url.startsWith("local")) {
                File file = new File(url.replaceFirst("local", ""));
                Picasso.with(context).load(Uri.fromFile(file))
                        .placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.animate().alpha(1f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Picasso.with(context).load(url).placeholder(R.drawable.placeholder_bg)
                        .fit().centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.animate().alpha(1f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        }

        return grid;
    }

    public String getItemString(int pos) {
        // Returns the raw string, still carrying any "local" prefix.
        return previews[pos];
    }

    @Override
    public int getCount() {
        // One cell per entry of the array passed to the constructor.
        return previews.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
