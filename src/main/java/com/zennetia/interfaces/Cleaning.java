package com.zennetia.interfaces;

/**
 * Something that releases its views, references and pending work when it is no longer used.
 */
public interface Cleaning {

    void onCleanUp() throws Exception;
}
