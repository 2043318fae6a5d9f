/*
 * Contract through which the presenter asks the model to load mangas.
 */
package com.garvarex.saul.mundomanga3.homefragment;

public interface HomeModelI {
    void requestMangas(long lastTimeTopMangasWereLoaded);
}
