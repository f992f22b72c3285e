/*
 * Loads every stored symposium row with no selection, sorted by symposiumDate then
 * symposiumStartTime, as a list that is empty rather than null when the query fails.
 */
package com.zennetia.loader;

import com.zennetia.domain.Symposium;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * All stored symposia, by date, then start time.
 */
public class SymposiumLoader extends BaseLoader<List<Symposium>> {

    public SymposiumLoader() {
        super(Provider.CONTENT_SYMPOSIUM);
    }

    @Override
    public List<Symposium> loadInBackground() {
        return Utils.fromCursorList(Symposium.class, Provider.CONTENT_SYMPOSIUM, null, null, null,
                "symposiumDate,symposiumStartTime");
    }
}
