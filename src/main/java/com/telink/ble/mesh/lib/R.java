package com.telink.ble.mesh.lib;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131820961;
        private string() {}
    }
}
