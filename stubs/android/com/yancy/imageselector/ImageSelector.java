// Stand-in for com.yancy.imageselector (not served): open() shows the device's pictures in
// ImageSelectorActivity; the one the user taps comes back, with request code 1002, as its file path
// in the string-list extra "select_result".
package com.yancy.imageselector;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ImageSelector {
    static final int IMAGE_REQUEST_CODE = 1002;
    static final String EXTRA_RESULT = "select_result";

    public static void open(Fragment fragment, ImageConfig config) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class)
                .putExtra("config", config), IMAGE_REQUEST_CODE);
    }
}
