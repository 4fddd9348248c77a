/*
 * Describes a fling item that holds a URL and a released flag.
 */
package com.calnoria.android.view.flingview;

public interface FlingerItemData {

    final int NO_UNRELEASE_DATE_VALUE = 0;

    String getUrl();
    void setUrl(String url);
    boolean isReleased();


}
