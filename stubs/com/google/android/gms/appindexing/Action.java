// Stand-in for Google App Indexing Action.
package com.google.android.gms.appindexing;

public class Action {
    public static class Builder {
        public Builder(String actionType) {
        }

        public Builder setObject(Thing thing) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        /**
         * Discards all settings; the Action built is empty.
         */
        public Action build() {
            return new Action();
        }
    }
}
