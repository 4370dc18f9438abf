/*
 * Feeds an AdapterView from an in-memory list. addItem appends in call order, getCount and getItem
 * read the list by position, and getView puts the stored bitmap into a fixed-size ImageView,
 * reusing a recycled view when one is passed in.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Adapter over thumbnails decoded from assets when added; the item id is the caller's id,
 * not the position.
 */
public class ImageAdapter extends BaseAdapter {

    private ArrayList<Thumbnail> items = new ArrayList<Thumbnail>();

    private Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public class Thumbnail {

        public Bitmap bitmap;
        public int id;

        public Thumbnail(int id, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.id = id;
        }
    }


    /**
     * Returns null when opening or reading the asset throws an IOException. The IOException is
     * swallowed, so the caller only sees the null.
     */
    private Bitmap decodeAsset(Context context, String assetName)
    {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Decoding runs on the calling thread. Nothing checks ids, so duplicates are kept, and a
     * failed decode still adds an item whose bitmap is null.
     */
    public void addItem(int id, String assetPath)
    {
        Bitmap bitmap = decodeAsset(context, assetPath);
        Thumbnail item = new Thumbnail(id, bitmap);
        items.add(item);
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the id given to addItem, not the position. A position outside 0..getCount()-1 throws
     * from the list.
     */
    public long getItemId(int position) {
        return items.get(position).id;
    }

    //create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView v;
        if (convertView == null) {
            //if it's not recycled, initialize some attributes
            v = new ImageView(context);
            // Both 90s are pixels, so the on-screen size varies with screen density.
            v.setLayoutParams(new AbsListView.LayoutParams(90, 90));
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setPadding(4, 4, 4, 4);
        } else {
            v = (ImageView) convertView;
        }

        // A null bitmap leaves the view showing no image.
        v.setImageBitmap(items.get(position).bitmap);
        return v;
    }
}
