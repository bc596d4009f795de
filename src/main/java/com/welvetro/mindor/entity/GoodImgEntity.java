/*
 * Groups a list of image strings under a module name, with id defaulting to 0.
 */
package com.welvetro.mindor.entity;

import java.util.List;

public class GoodImgEntity {

    public int id = 0;

    public String module;
    public List<String> images;
}
