/*
 * Models the goods home reply: four product categories, scene videos and introduction pages. All
 * three item kinds extend Item, which supplies the cover, look count, title and a null tip for
 * GoodSearch. Each subclass returns its own type string, and only SceneListBean overrides the tip.
 * SearchWrapper reuses these classes, so home and search items share one shape.
 */
package com.welvetro.mindor.entity;

import java.util.List;

/**
 * The goods home: products in four categories, scene videos and introduction pages. Each item is
 * also a search result of its own type ("img", "video", "url").
 */
public class GoodHomeWrapper {
    public DataBean data;

    public static class DataBean {
        public InfoListBean infoList;
        public List<SceneListBean> sceneList;
        public List<IntroduceListBean> introduceList;

        public static class SceneListBean extends Item {
            public String instructions;
            public String videoUrl;

            @Override
            public String getTip() {
                // A scene's tip is its instructions text, which may be null when the reply has
                // none.
                return instructions;
            }

            @Override
            public String getType() {
                return "video";
            }
        }

        public static class IntroduceListBean extends Item {
            public String pageUrl;

            @Override
            public String getType() {
                return "url";
            }
        }
    }

    public static class InfoListBean {
        public Category iotDetails;
        public Category zhsDetails;
        public Category xidDetails;
        public Category othDetails;
    }

    public static class Category {
        public String title;
        public List<Good> list;
    }

    /** detailImgUrlList is "prefix|name1,name2,...". */
    public static class Good extends Item {
        public String detailImgUrlList;

        @Override
        public String getType() {
            return "img";
        }
    }

    /**
     * Abstract because getType is left to each subclass; a new item kind must return its own type
     * string.
     */
    public abstract static class Item implements GoodSearch {
        public int id;
        public String module;
        public String title;
        public String homeUrl;
        public int look;

        @Override
        public String getCover() {
            return homeUrl;
        }

        @Override
        public int getLookCount() {
            return look;
        }

        @Override
        public String getTip() {
            // Goods and introduction pages keep this null tip, so callers of getTip must allow
            // null.
            return null;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }
}
