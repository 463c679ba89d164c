// Part of the android-pdfview stand-in (PDFView): told the page count once a file is read.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
