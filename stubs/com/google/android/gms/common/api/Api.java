// Stand-in for Google Play services' Api (not served here): a named api a GoogleApiClient can add.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
