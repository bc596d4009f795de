/*
 * Response with a boxed code, a message and a list of GateScene entries. Each entry has a boxed
 * id, a unicast, content text, its gateway, an int state, a createTime string and a pid. state is
 * 0 when it is missing.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GateSceneWrapper {

    /**
     * code : 200
     * message : 查询成功
     * data : [{"id":177,"unicast":"0100","content":"设置一级节点逻辑器件","gateway":"2F25680328FB4AADB4798913B5725470","state":0,"createTime":"2019-07-24 17:22:20","pid":""},{"id":176,"unicast":"0200","content":"设置器件","gateway":"2F25680328FB4AADB4798913B5725470","state":1,"createTime":"2019-07-24 17:22:35","pid":""}]
     */


    public Integer code;

    public String message;
    public List<GateScene> data;

    public static class GateScene {


        public Integer id;
        public String unicast;
        public String content;
        public String gateway;
        //0 无效 1 有效
        public int state;
        public String createTime;
        public String pid;
    }
}
