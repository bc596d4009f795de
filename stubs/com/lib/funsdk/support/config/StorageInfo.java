/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

import java.util.ArrayList;
import java.util.List;

public class StorageInfo extends BaseConfig {
    public static class Partition {
        public boolean IsCurrent;
        /** Sizes in MB, as hex text ("0x..."). */
        public String TotalSpace;
        public String RemainSpace;
        /** 0: recordings, 4: snapshots. */
        public int DirverType;
    }

    public int PartNumber;
    private final List<Partition> partitions = new ArrayList<>();

    public List<Partition> getPartitions() {
        return partitions;
    }

    @Override
    public String getConfigName() {
        return "StorageInfo";
    }
}
