package com.zennetia.interfaces;

/**
 * Gets the back key first; true means it was handled.
 */
public interface OnBackPressListener {

    boolean onBackPressed();
}
