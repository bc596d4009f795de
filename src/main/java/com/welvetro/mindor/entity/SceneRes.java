/*
 * Reply wrapper whose only field is data, which holds the scene details: addresses, ids, type,
 * gateway, models and a btn count.
 */
package com.welvetro.mindor.entity;

public class SceneRes {
    public SceneGet data;
    /**
     * Non-static inner class, so creating one directly in code needs an enclosing SceneRes
     * instance.
     */
    public class SceneGet {
        public String parentUnicast ;
        //类型
        public String type ;
        // 1 2 3 单,双，三  4表示全通电
        public int btn;
        public String unicast ;
        public String equipmentId ;
        public String pid ;
        public String productId ;

        public String gateway ;

        public String userId ;

        public String models ;
    }
}
