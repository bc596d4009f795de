/*
 * Wi-Fi security kinds: WEP, WPA, open with no password, or invalid.
 */
package com.welvetro.mindor.share.ap;

public enum WifiCipherType {
    WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
}
