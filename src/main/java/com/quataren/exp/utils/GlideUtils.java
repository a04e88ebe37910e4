/*
 * Loads remote images into ImageView widgets through Glide, and each method picks its own
 * placeholder, error image, sizing and shape. Every method first checks the URL with
 * TextUtils.isEmpty, so null and "" behave alike. For an empty URL most methods set the fallback
 * drawable directly and start no request. Every Glide request center-crops, and the Context passed
 * in decides which lifecycle Glide ties the request to.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quataren.exp.GStoneApplication;
import com.quataren.exp.R;

/**
 * Glide图片加载工具类
 */
public class GlideUtils {
    public static void loadImage(Context context, String imgurl, ImageView imageView) {
        if(TextUtils.isEmpty(imgurl)){
            imageView.setImageResource(R.drawable.contacts_image_datu);
        }else{
            // dontAnimate drops Glide's cross-fade, so the loaded image replaces the placeholder
            // at once; one drawable serves as both the loading and the failure image.
            Glide.with(context).load(imgurl)
                .placeholder(R.drawable.contacts_image_datu)
                .dontAnimate()
                .error(R.drawable.contacts_image_datu)
                .centerCrop()
                .into(imageView);
        }
    }

    public static void loadCricleImage(Context context, String imgurl, final ImageView imageView) {
        if(TextUtils.isEmpty(imgurl)){
            imageView.setImageResource(R.mipmap.default_avatar);
        }else{
            // asBitmap makes Glide hand over a decoded Bitmap, which the custom target below wraps
            // in a rounded drawable instead of setting it directly.
            Glide.with(context).load(imgurl)
                    .asBitmap()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(GStoneApplication.getInstance().getResources(), resource);
                            // A radius of 360 pixels is at least half the side of most avatars, so
                            // the corners meet and the image is drawn as a circle; a 200×200
                            // bitmap, whose half side is 100, becomes a full circle.
                            circularBitmapDrawable.setCornerRadius(360);
                            // The view comes from the outer method, which is why that parameter is
                            // final.
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    public static void loadThumbImage(Context context, String imgurl, ImageView imageView) {
        if(!TextUtils.isEmpty(imgurl)){
            // thumbnail(0.5f) first shows a copy decoded at half the target size, then replaces it
            // with the full-size image.
            Glide.with(context).load(imgurl)
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.img_buffer)
                    .error(R.mipmap.img_buffer)
                    .centerCrop()
                    .into(imageView);
        }else{
            // With no URL, a second request for the local img_buffer resource is built and passed
            // as the thumbnail of the main request, so the view shows that resource while the main
            // request runs.
            DrawableRequestBuilder<Integer> thumbnailRequest = Glide
                    .with(context)
                    .load(R.mipmap.img_buffer)
                    .error(R.mipmap.img_buffer);
            Glide.with(context)
                    .load(imgurl)
                    .thumbnail(thumbnailRequest)
                    .centerCrop()
                    .into(imageView);
        }
    }

    public static void loadImaDefuiltImage(Context context, String imgurl, ImageView imageView) {
        if(TextUtils.isEmpty(imgurl)){
            imageView.setImageResource(R.mipmap.img_buffer);
        }else{
            Glide.with(context).load(imgurl)
                    .placeholder(R.mipmap.img_buffer)
                    .error(R.mipmap.img_buffer)
                    .override(150, 150)
                    .centerCrop()
                    .into(imageView);
        }
    }

}
