/*
 * Attachment record holding a type plus image, video image and video URL strings.
 */
package com.welvetro.mindor.entity;

public class AskFile {

    public String type;
    public String imgUrl;
    public String videoImgUrl;
    public String videoUrl;

}
