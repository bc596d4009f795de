/*
 * Plain record of three strings: unicast, gateway and nodes.
 */
package com.welvetro.mindor.entity;

public class NoteGroupWrap {
    public String unicast;
    public String gateway;
    public String nodes;
}
