package com.garvarex.saul.mundomanga3.favoritefragment;

/**
 * Presenter contract for the favorites screen. Nothing reaches the view after onDestroy.
 */
public interface FavoritePrensenterI {

    /**
     * refresh is true for a pull-to-refresh and false for the first load; both run the same
     * request.
     */
    void onFavoriteMangasRequested(boolean refresh);

    void onCreate();
    void onDestroy();
}
