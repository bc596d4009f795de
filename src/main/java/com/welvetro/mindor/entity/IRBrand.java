package com.welvetro.mindor.entity;

//			 *             "id": 支持品牌ID,
//			 *             "bn": 品牌缩写
public class IRBrand {
    /**
     * Brand id and brand abbreviation.
     */
    public String id;
    public String bn;
}
