package com.example.rcui;

/**
 * The home picture of a remote kind, on and off.
 */
public class HomeRcBean {
    private final int id;
    private final int checkedImg;
    private final int checkImg;

    public HomeRcBean(int id, int checkedImg, int checkImg) {
        this.id = id;
        this.checkedImg = checkedImg;
        this.checkImg = checkImg;
    }

    public int getId() {
        return id;
    }

    public int getCheckedImg() {
        return checkedImg;
    }

    public int getCheckImg() {
        return checkImg;
    }
}
