/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.models;

public enum FunStreamType { STREAM_MAIN, STREAM_SECONDARY }
