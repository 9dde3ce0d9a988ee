// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import java.util.Date;

/** The metadata values set through its Builder. */
public final class MetadataChangeSet {

    private final String title;
    private final String description;
    private final String mimeType;
    private final Date lastViewedByMeDate;

    private MetadataChangeSet(Builder builder) {
        this.title = builder.title;
        this.description = builder.description;
        this.mimeType = builder.mimeType;
        this.lastViewedByMeDate = builder.lastViewedByMeDate;
    }

    public static final class Builder {
        private String title;
        private String description;
        private String mimeType;
        private Date lastViewedByMeDate;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setLastViewedByMeDate(Date date) {
            this.lastViewedByMeDate = date;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
