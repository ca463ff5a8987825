/*
 * Shows file names from the user's collection directory as a grid, loading each from
 * Utils.MY_WALLS_DIR with Picasso, fitted and center-cropped over a placeholder. A name equal to
 * "ADD_SOME_MORE_CONTENT_PLEAsE" is not a file and shows an add icon instead. Callers read an
 * entry's name through getItemString, since getItem returns null and getItemId returns 0 for every
 * position.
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
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Grid adapter for the wallpapers stored previously by the user in the collection directory.
 */
public class MyWallsAdapter extends BaseAdapter {
    private Context context;
    private final String[] wallpapers;
    final File mCollectionDirectory;

    public MyWallsAdapter(Context context, String[] wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.mCollectionDirectory = new File(Utils.MY_WALLS_DIR);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;
        String name = wallpapers[position];
        // The path joins the directory and the name, e.g. "a.jpg" gives MY_WALLS_DIR + "/a.jpg".
        // It is built for every position, but the add entry never loads it.
        final File file = new File(mCollectionDirectory + "/" + name);
        // A cell is inflated only when nothing is recycled. Both branches then set the image the
        // same way, so a recycled cell always gets its picture replaced.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.entry, parent, false);
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);

            if (!name.equals("ADD_SOME_MORE_CONTENT_PLEAsE")) { //the "add more" entry shows an icon instead of a file
                Picasso.with(context).load(Uri.fromFile(file))
                   .placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_add_box);
            }
        } else {
            grid = convertView;
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
            if (!name.equals("ADD_SOME_MORE_CONTENT_PLEAsE")) { //the "add more" entry shows an icon instead of a file
                Picasso.with(context).load(Uri.fromFile(file))
                   .placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_add_box);
            }
        }

        return grid;
    }

    public String getItemString(int pos) {
        return wallpapers[pos];
    }

    @Override
    public int getCount() {
        // One cell per array entry, the add entry included when the array holds it.
        return wallpapers.length;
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
