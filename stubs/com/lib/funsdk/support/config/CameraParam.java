/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.config;

public class CameraParam extends BaseConfig {
    private boolean pictureFlip;
    private boolean pictureMirror;

    public boolean getPictureFlip() {
        return pictureFlip;
    }

    public void setPictureFlip(boolean flip) {
        pictureFlip = flip;
    }

    public boolean getPictureMirror() {
        return pictureMirror;
    }

    public void setPictureMirror(boolean mirror) {
        pictureMirror = mirror;
    }

    @Override
    public String getConfigName() {
        return "Camera.Param";
    }
}
