// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The filters added through its Builder. */
public final class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = Collections.unmodifiableList(new ArrayList<>(filters));
    }

    @Override
    public String toString() {
        return "Query" + filters;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
