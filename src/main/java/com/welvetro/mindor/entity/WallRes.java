/*
 * Reply holding an int code and a list of wall-plug entries. Each entry carries an icon int, a
 * type, a name, a colour string, ids and a usage string.
 */
package com.welvetro.mindor.entity;

import java.util.List;

/** 墙插实体类.
 *
 */
public class WallRes {
    public static class Wall {

        /** 不同墙插对应的图标和类型不同*/
        public int src;
        public String type;
        public String name;
        public String modeColor;
        /**
         * Primitive int, so an entry without an id reads as 0.
         */
        public int id;
        /** 主设备*/
        public int mainId;
        /** 是否是主设备*/
        public boolean isFake;
        //展示的使用次数和瓦数和电量
        public String useRecord;
    }

    /**
     * Primitive int, so a missing code reads as 0 rather than null.
     */
    public int code;
    public List<Wall> data;
}
