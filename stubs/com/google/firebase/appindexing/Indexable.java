// Stand-in for Firebase App Indexing (not served): an entry of the on-device index.
package com.google.firebase.appindexing;

/**
 * A class with public fields here, unlike Firebase, where Indexable is an interface.
 */
public class Indexable {
    public final String name;
    public final String url;
    public final String description;

    private Indexable(Builder builder) {
        name = builder.name;
        url = builder.url;
        description = builder.description;
    }

    @Override
    public String toString() {
        return "Indexable{name=" + name + ", url=" + url + ", description=" + description + "}";
    }

    public static class Builder {
        private String name;
        private String url;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            return new Indexable(this);
        }
    }
}
