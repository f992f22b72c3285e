package com.zennetia.loader;

import com.zennetia.domain.Presentation;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * The presentations in the user's agenda (myAgenda = 1), by date, then start time.
 */
public class MyAgendaLoader extends BaseLoader<List<Presentation>> {

    public MyAgendaLoader() {
        super(Provider.CONTENT_PRESENTATION);
    }

    @Override
    public List<Presentation> loadInBackground() {
        return Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION, null,
                "myAgenda = ?", new String[]{"1"}, "symposiumDate, presStartTime");
    }
}
