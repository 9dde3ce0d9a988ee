// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    /** A filter matching resources whose field equals value. */
    public static <T> Filter eq(SearchableField<T> field, T value) {
        return new Eq<>(field, value);
    }

    private static final class Eq<T> implements Filter {
        private final SearchableField<T> field;
        private final T value;

        Eq(SearchableField<T> field, T value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public String toString() {
            return field + " = " + value;
        }
    }
}
