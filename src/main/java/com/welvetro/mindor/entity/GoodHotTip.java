package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The hot search words of the goods search.
 */
public class GoodHotTip {
    /**
     * The hot words to offer as search suggestions.
     */
    public List<String> data;
}
