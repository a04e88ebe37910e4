/*
 * String keys for Intent extras passed between the image-picking screens: how many images can
 * still be added, the selected and listed image paths, folder names, and the current image's
 * position.
 */
package com.quataren.exp.utils;

public class IntentConstants {
    /** 当前可添加的图片数量*/
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
    /** 相册选中的图片地址集合*/
    public static final String SELECTEDZ_IMG_PATH_LIST="selected_img_list";
    /** 当前图片文件夹中所有图片的地址集合*/
    public static final String EXTRA_IMAGE_LIST="image_list";
    /** 当前选择的图片文件夹名称集合*/
    public static final String EXTRA_BUCKET_NAME="buck_name";
    /** 图片文件夹的图片中选中的当前图片的位置*/
    public static final String EXTRA_CURRENT_IMG_POSITION="current_img_position";
}
