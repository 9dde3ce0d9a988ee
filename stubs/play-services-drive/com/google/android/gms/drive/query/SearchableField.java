// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive.query;

/** A metadata field that a Filter can test; T is the type of its values. */
public final class SearchableField<T> {

    public static final SearchableField<String> TITLE = new SearchableField<>("title");

    public static final SearchableField<Boolean> TRASHED = new SearchableField<>("trashed");

    private final String name;

    private SearchableField(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
