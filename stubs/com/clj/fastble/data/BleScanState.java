/* Stand-in for FastBle (com.clj.fastble), a BLE device SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package com.clj.fastble.data;

public enum BleScanState { STATE_IDLE, STATE_SCANNING }
