/*
 * Subclasses supply onDisplayImage to load an item into a cell; generateImageView can be
 * overridden, and by default it makes a view that crops its image to fill the square.
 */
package com.quataren.exp.groupimageview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Tells a NineGridImageView how to make a cell and how to show one item in it.
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
