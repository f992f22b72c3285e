/*
 * Loads one symposium's presentations in the background and, through BaseLoader, reloads them
 * whenever CONTENT_PRESENTATION changes. A loader serves the single symposium id it was built
 * with, so another symposium needs a new loader.
 */
package com.zennetia.loader;

import com.zennetia.domain.Presentation;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * The stored presentations of one symposium, by start time.
 */
public class PresentationLoader extends BaseLoader<List<Presentation>> {

    private final int mSymposiumId;

    public PresentationLoader(final int symposiumId) {
        super(Provider.CONTENT_PRESENTATION);
        mSymposiumId = symposiumId;
    }

    @Override
    public List<Presentation> loadInBackground() {
        // presStartTime is text, so the rows are sorted as strings; HH:mm values such as 09:30 and
        // 14:00 still come out in time order.
        return Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION, null,
                "symposiumID = ?", new String[]{String.valueOf(mSymposiumId)}, "presStartTime");
    }
}
