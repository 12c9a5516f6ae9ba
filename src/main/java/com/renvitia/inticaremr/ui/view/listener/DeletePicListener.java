package com.renvitia.inticaremr.ui.view.listener;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Implemented by the screen that hosts a picture grid: called when the delete mark of a picture is
 * tapped.
 */
public interface DeletePicListener {

    /**
     * @param pictures         the grid's pictures (the live list of the adapter)
     * @param uploadImgUrlList server paths of the pictures already uploaded (live list)
     * @param position         index of the picture to delete
     */
    void toDeletePic(List<Drawable> pictures, List<String> uploadImgUrlList, int position);
}
