/*
 * A job that holds a bookmark key, two flags and a value, and when run passes them unchanged to
 * the static VueActionBookmarks.accessOpenLink together with the owning bookmarks action. The
 * opening itself is done by that method, not by this class.
 */
package com.melsanor.vueaction;

import com.melsanor.job.Job;

class BookmarkOpenJob extends Job {
    private final String key;

    private final boolean replace;

    private final boolean append;

    private final String value;

    private final VueActionBookmarks bookmarks;

    BookmarkOpenJob(final VueActionBookmarks bookmarks, final String name,
            final String key, final boolean replace, final boolean append,
            final String value) {
        super(name);

        this.bookmarks = bookmarks;
        this.key = key;
        this.replace = replace;
        this.append = append;
        this.value = value;
    }

    @Override
    public void doWork() {
        VueActionBookmarks.accessOpenLink(bookmarks, key, replace, append, value);
    }
}
