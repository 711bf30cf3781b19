/*
 * Defines the content provider contract for game statistics: the provider authority, the
 * statistics collection URI built from it, MIME types for a list and for a single row, and the
 * column names. The nested class extends BaseColumns, so it also carries the standard _ID and
 * _COUNT names, and private constructors keep both classes from being instantiated.
 */
package com.evvobex.colorstripes;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ContentHelper {
    public static final String AUTHORITY = "com.evvobex.colorstripes.colorstripesprovider";

    private ContentHelper(){

    }

    public static final class Statistics implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "statistics");
        public static final String STATISTICS = "statistics";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.evvobex.statistics";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.evvobex.statistics";
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        public static final String NAME = "name";
        public static final String SCORE = "score";
        public static final String TYPE = "type";
        public static final String PERIOD = "period";
        public static final String START_COUNT = "start_count";
        public static final String TIME = "time";

        private Statistics(){

        }
    }
}
