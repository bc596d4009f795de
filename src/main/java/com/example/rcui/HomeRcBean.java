package com.example.rcui;

/**
 * Home-card images of one IR remote type: checkedImg while the device is on, checkImg while off.
 */
public class HomeRcBean {
    private final int type;
    private final int checkedImg;
    private final int checkImg;

    /**
     * All three values are fixed at construction; both images are drawable resource ids.
     */
    public HomeRcBean(int type, int checkedImg, int checkImg) {
        this.type = type;
        this.checkedImg = checkedImg;
        this.checkImg = checkImg;
    }

    public int getCheckedImg() {
        return checkedImg;
    }

    public int getCheckImg() {
        return checkImg;
    }
}
