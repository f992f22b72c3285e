/*
 * Loads the visible documents from the provider on a background thread and, through BaseLoader,
 * loads them again when CONTENT_DOCUMENT changes.
 */
package com.zennetia.loader;

import com.zennetia.domain.Document;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * The stored documents that are to be shown (document_visible = 1).
 */
public class DocumentsLoader extends BaseLoader<List<Document>> {

    public DocumentsLoader() {
        super(Provider.CONTENT_DOCUMENT);
    }

    @Override
    public List<Document> loadInBackground() {
        // No sort order is given, so the rows come in whatever order the provider returns them.
        return Utils.fromCursorList(Document.class, Provider.CONTENT_DOCUMENT, null,
                "document_visible = ?", new String[]{"1"}, null);
    }
}
