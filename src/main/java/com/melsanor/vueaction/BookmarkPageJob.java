/*
 * A job that, when run, asks the bookmarks action's performer to go to the page captured at
 * construction; the performer is looked up when the job runs, not when it is built.
 */
package com.melsanor.vueaction;

import com.melsanor.job.Job;

class BookmarkPageJob extends Job {
    private final VueActionBookmarks bookmarks;

    private final int page;

    BookmarkPageJob(final VueActionBookmarks bookmarks, final String name,
            final int page) {
        super(name);

        this.bookmarks = bookmarks;
        this.page = page;
    }

    @Override
    public void doWork() {
        bookmarks.getPerformer().setPage(page);
    }
}
