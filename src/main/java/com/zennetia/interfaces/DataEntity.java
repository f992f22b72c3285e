package com.zennetia.interfaces;

/**
 * A view V that shows one data item D.
 */
public interface DataEntity<V, D> {

    void setData(D data, int position, boolean current);
}
