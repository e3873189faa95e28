/*
 * Shows a list of bitmaps as fixed-size image cells in a grid. The base adapter calls newView to
 * inflate the photo layout, then bindView to find the image view, force its size and set the
 * bitmap.
 */
package com.aldaria.android.adapter;

import com.aldaria.android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.aldaria.android.adapter.base.BindableAdapter;

import java.util.List;

/**
 * This adapter renders the Photo Grid
 */
public class PhotoGridAdapter extends BindableAdapter<Bitmap> {

    /**
     * Holds no list until setBitmaps runs, so setBitmaps must come before the grid asks for
     * getCount or getItem.
     */
    private List<Bitmap> bitmaps;

    /**
     * Filled by injection, not by the constructor, so newView depends on injection having run
     * first.
     */
    @Inject LayoutInflater inflate;


    public PhotoGridAdapter(Context context) {
        super(context);
    }


    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }


    @Override
    public int getCount() {
        return bitmaps.size();
    }


    @Override
    public Bitmap getItem(int position) {
        return bitmaps.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every item reports the same id of 0.
        return 0;
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Uses the injected inflater instead of the one passed in.
        return inflateView();
    }


    @Override
    public void bindView(Bitmap item, int position, View view) {
        ImageView row = getImage(view);
        fillRow(row, item);
    }


    private void fillRow(ImageView row, Bitmap bitmap) {
        row.setImageBitmap(bitmap);
    }


    private ImageView getImage(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Each bind overwrites the layout size to 200 by 200, whatever the layout file declares.
        imageView.getLayoutParams().width = 200;
        imageView.getLayoutParams().height = 200;
        return imageView;
    }


    private View inflateView() {
        return inflate.inflate(R.layout.photo, null);
    }
}
