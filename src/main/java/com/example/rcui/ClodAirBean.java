/*
 * Holds the reply listing the user's remotes as public fields with getters: data leads to the room
 * string and the modes, and each mode groups one remote's details, its keys, a countdown and a
 * daily timer. Every nested class is Serializable, so a DataBean or any part of it can be put
 * whole into an Intent extra or Bundle. The only logic is the icon lookup, which picks a selected
 * or unselected tab image by remote kind.
 */
package com.example.rcui;

import com.welvetro.mindor.R;

import java.io.Serializable;
import java.util.List;

/**
 * The user's new-style IR remotes: the room names ("a,b,c") and one mode per remote, with its
 * keys, countdown (delays) and timer (timings). deviceId is the remote kind, "1" the air
 * conditioner; rcOperateCode is the comma-separated state whose fourth field "01" means on.
 */
public class ClodAirBean {
    /**
     * Stays null unless filled in, so callers check it before reading rooms or modes.
     */
    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * Several room names joined by commas in one string, not a list.
         */
        public String rooms;
        public List<ModesBean> modes;

        public static class ModesBean implements Serializable {
            /**
             * None of these four has a default, so any of them may be null.
             */
            public EntityBean entity;
            public List<ListBean> list;
            public DelaysBean delays;
            public TimingsBean timings;

            public EntityBean getEntity() {
                return entity;
            }

            public List<ListBean> getList() {
                return list;
            }

            public DelaysBean getDelays() {
                return delays;
            }

            public TimingsBean getTimings() {
                return timings;
            }

            public static class EntityBean implements Serializable {
                /**
                 * The only numeric id; the other ids, deviceId included, are kept as strings.
                 */
                public int infraredBinId;
                public String userId;
                public String productId;
                public String equipmentId;
                public String brandId;
                public String modeId;
                public String modeHead;
                /**
                 * The remote kind that icon switches on; getIconed and getIconing take the kind as
                 * a parameter rather than reading this field.
                 */
                public String deviceId;
                public String kfid;
                public String nick;
                public String rcRoom;
                public String rcOperateCode;
                /**
                 * Held apart from rcOperateCode; nothing in this class sets one from the other.
                 */
                public boolean isOn;

                public int getInfraredBinId() {
                    return infraredBinId;
                }

                public String getUserId() {
                    return userId;
                }

                public String getProductId() {
                    return productId;
                }

                public String getEquipmentId() {
                    return equipmentId;
                }

                public String getBrandId() {
                    return brandId;
                }

                public String getModeId() {
                    return modeId;
                }

                public String getModeHead() {
                    return modeHead;
                }

                public String getDeviceId() {
                    return deviceId;
                }

                public String getKfid() {
                    return kfid;
                }

                public String getNick() {
                    return nick;
                }

                public String getRcRoom() {
                    return rcRoom;
                }

                public String getRcOperateCode() {
                    return rcOperateCode;
                }

                /** Tab icon of a remote kind while selected. */
                public int getIconed(String deviceId) {
                    return icon(deviceId, true);
                }

                /** Tab icon of a remote kind while not selected. */
                public int getIconing(String deviceId) {
                    return icon(deviceId, false);
                }

                /**
                 * Static and keyed only by its argument, so any caller can look up the icon for a
                 * kind without an entity.
                 */
                private static int icon(String deviceId, boolean checked) {
                    // A switch on a null String throws, so null is turned into the empty string,
                    // which falls to the default icon.
                    switch (deviceId == null ? "" : deviceId) {
                        // Kind "2" with checked true gives home_rc_tving and with false
                        // home_rc_tv; a kind with no case, such as "4", gets one shared icon
                        // whatever the state.
                        case "1":
                            return checked ? R.mipmap.home_rc_airing : R.mipmap.home_rc_air;
                        case "2":
                            return checked ? R.mipmap.home_rc_tving : R.mipmap.home_rc_tv;
                        case "3":
                            return checked ? R.mipmap.home_rc_boxing : R.mipmap.home_rc_box;
                        case "5":
                            // The fan kind takes both images from drawables, unlike the mipmaps of
                            // the other kinds.
                            return checked ? R.drawable.fan_five : R.drawable.home_select_fan;
                        case "7":
                            return checked ? R.mipmap.home_rc_iptving : R.mipmap.home_rc_iptv;
                        case "10":
                            return checked ? R.mipmap.home_rc_watering : R.mipmap.home_rc_water;
                        case "11":
                            return checked ? R.mipmap.home_rc_lighting : R.mipmap.home_rc_light;
                        default:
                            return R.drawable.ic_composition;
                    }
                }
            }

            public static class ListBean implements Serializable {
                /**
                 * Index and display name of one of the remote's keys.
                 */
                public int keyIndex;
                public String keyName;

                public int getKeyIndex() {
                    return keyIndex;
                }

                public String getKeyName() {
                    return keyName;
                }
            }

            /** A countdown: executeTime is its length "HH:mm", createTime its start in epoch milliseconds as text. */
            public static class DelaysBean implements Serializable {
                public int id;
                /**
                 * Pairs with createTime: DateUtil.getHHmmMs turns "01:30" into 5400000, so a
                 * countdown created at 1000 ends at 5401000 milliseconds.
                 */
                public String executeTime;
                public String createTime;
                public int switchStatus;

                public int getId() {
                    return id;
                }

                public String getExecuteTime() {
                    return executeTime;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public int getSwitchStatus() {
                    return switchStatus;
                }
            }

            /** A daily timer; "--:--" is an unset time, and openIf/closeIf 2 mean that side is off. */
            public static class TimingsBean implements Serializable {
                public int id;
                public String startTime;
                public String endTime;
                /**
                 * Checked apart from closeIf, so one side of the timer can be off while the other
                 * stays set.
                 */
                public int openIf;
                public int closeIf;
                public String week;

                public int getId() {
                    return id;
                }

                public String getStartTime() {
                    return startTime;
                }

                public String getEndTime() {
                    return endTime;
                }

                public int getOpenIf() {
                    return openIf;
                }

                public int getCloseIf() {
                    return closeIf;
                }

                public String getWeek() {
                    return week;
                }
            }
        }
    }
}
