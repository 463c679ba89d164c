// Part of the com.yancy.imageselector stand-in: the picker's options. The stand-in keeps the loader;
// single selection is all it offers, and colours, crop, camera and folder are not rebuilt.
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageConfig implements Serializable {
    final ImageLoader loader;

    private ImageConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImageLoader loader;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        /**
         * Ignored, like crop, showCamera and pathList; this picker returns one image only.
         */
        public Builder mutiSelectMaxSize(int maxSize) {
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            return this;
        }

        public Builder filePath(String filePath) {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        /**
         * Ignored: results always come back with request code 1002.
         */
        public Builder requestCode(int requestCode) {
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(loader);
        }
    }
}
