/*
 * Sizes images to fit screen-dependent bounds, picks values by screen width, builds URIs, shows a
 * forced-upgrade dialog and attaches an empty or error view to a list. Both sizing methods read
 * the default display width and treat a width below screenValue as the narrow case. mustUpgrade
 * shares the static HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG flag with its dialog: it clears the
 * flag while the dialog is up, and the dialog's buttons set it back.
 */
package com.quataren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quataren.common.net.HttpManager;
import com.quataren.common.service.UpdateService;
import com.quataren.common.widget.LoadEmptyView;
import com.quataren.common.widget.UpgradeDialog;
import com.quataren.common.widget.xlistview.XListView;

import org.json.JSONObject;

/**
 * 与该项目直接相关联的工具方法类
 */
public class GstoneUtil {

    /**
     * 根据界面的宽度，确定图片的实际宽高
     */
    public static int[] getScaleWidthAndHeight(Activity activity, int screenValue, int width, int height, int verOrigMax, int verOrigMin, int verImgMax, int verImgMin, int horOrigMax, int horOrigMin, int horImgMax, int horImgMin)
    {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int windowWith = display.getWidth();
        //屏幕宽度小于screenValue时使用第二组限制值
        if (windowWith < screenValue) {
            // Only the ver* names are read from here on, so copying the hor* limits into them
            // switches the whole method to the narrow-screen set. As the log labels show,
            // verOrigMax caps width, verOrigMin caps height, verImgMax floors width and verImgMin
            // floors height.
            verOrigMax = horOrigMax;
            verOrigMin = horOrigMin;
            verImgMax = horImgMax;
            verImgMin = horImgMin;
        }
        LogUtil.i("GstoneUtil", "maxw:" + verOrigMax + "|maxh:" + verOrigMin + "|minw:" + verImgMax + "|minh:" + verImgMin);
        float scale;
        //宽>=高
        if (width >= height) {
            if (width > verOrigMax) {
                scale = 1f * width / verOrigMax;
                LogUtil.i("GstoneUtil", "width >= height && width > maxWidth scale:" + scale);
                if (scale > 1.0f) {
                    width = verOrigMax;
                    float mHieght = 1f * height / scale;
                    height = (int) mHieght;
                }
            }
            if (width < verImgMax) {
                scale = 1f * verImgMax / width;
                LogUtil.i("GstoneUtil", "width >= height && width < minWidth scale:" + scale);
                width = verImgMax;
                float mHieght = 1f * height * scale;
                height = (int) mHieght;
            }
            if(height < verImgMin) {
                height = verImgMin;
            }
        }

        //宽<高
        if (height > width) {
            if (height > verOrigMin) {
                scale = 1f * height / verOrigMin;
                LogUtil.i("GstoneUtil", "height > width && height > maxHeight scale:" + scale);
                if (scale > 1.0f) {
                    height = verOrigMin;
                    float mWidth = 1f * width / scale;
                    width = (int) mWidth;
                    // Shrinking by height can push the width below its floor, so it is raised back
                    // here without changing the height.
                    if(width < verImgMax) {
                        width = verImgMax;
                    }
                }
            }
            if (height < verImgMin) {
                scale = 1f * verImgMin / height;
                LogUtil.i("GstoneUtil", "height > width && height < minHeight scale:" + scale);
                height = verImgMin;
                float mWidth = 1f * width * scale;
                width = (int) mWidth;
            }
            if (width < verImgMax) {
                width = verImgMax;
            }
        }
        int wh[] = {width, height};
        return wh;
    }

    /**
     * 根据屏幕的宽度，选择对应的值
     */
    public static int getMappingScreenSize(Activity activity, int screenValue, int normalValue, int screenValueNormal) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        LogUtil.i("GstoneUtil", "width:" + display.getWidth() + "|height:" + display.getHeight());
        // A width exactly equal to screenValue gets normalValue. This matches
        // getScaleWidthAndHeight, which switches limits only below screenValue.
        if (display.getWidth() >= screenValue) {
            return normalValue;
        } else {
            return screenValueNormal;
        }
    }

    public static Uri getHeadUri(String headPath) {
        // headPath is appended as it is to a fixed HTTP base address.
        return Uri.parse("http://transfer.example/" + headPath);
    }

    public static Uri getLoacalResUri(Activity activity, int id) {
        return Uri.parse("res://" + activity.getPackageName() + "/" + id);
    }

    /**
     * app版本强制升级
     */
    public static void mustUpgrade(final Context context, final int code, final JSONObject json) {
        if (HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG) {
            // The flag is cleared before the dialog is built, so further calls show no second
            // dialog while it stays false.
            HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG = false;
            // optString yields an empty string for a missing key, so an absent "u", "v" or "n"
            // gives an empty value rather than an exception.
            final String downloadUrl = json.optString("u");
            String ver = json.optString("v");
            String text = json.optString("n");
            UpgradeDialog upgradeDialog = new UpgradeDialog(true);
            upgradeDialog.setOnOKClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts UpdateService with the app name and download URL, then re-arms the
                    // flag so a later call can show the dialog again.
                    Intent intent = new Intent(context, UpdateService.class);
                    intent.putExtra("Key_App_Name", "ECLA");
                    intent.putExtra("Key_Down_Url", downloadUrl);
                    context.startService(intent);
                    HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG = true;
                }
            });
            upgradeDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpManager.IS_SHOW_MUST_UPGRADE_DIALOG = true;
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("ver", ver);
            bundle.putString("text", text);
            upgradeDialog.setArguments(bundle);
            // context must be an Activity, or this cast throws ClassCastException.
            upgradeDialog.show(((Activity) context).getFragmentManager(), "upgrade");
        }
    }

    public static void setLoadEmptyView(Context context, XListView mXListView, boolean isNetErr, LoadEmptyView.OnLoadEmptyViewClickListener listener) {
        LoadEmptyView noDataView = new LoadEmptyView(context);
        noDataView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the network-error view gets the click listener.
        if(isNetErr) {
            noDataView.setLoadEmptyViewOnClickListener(listener);
            noDataView.setLoadEmptyNetErr();
        } else {
            noDataView.setLoadEmptyNoData();
        }
        ((ViewGroup) mXListView.getParent()).addView(noDataView);
        mXListView.setEmptyView(noDataView);
    }
}
