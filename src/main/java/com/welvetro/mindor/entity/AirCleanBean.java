/*
 * Public fields for an air-purifier reading. The display settings are Integers and the readings
 * PM2_5 through RH are Floats, all nullable.
 */
package com.welvetro.mindor.entity;

public  class AirCleanBean{

        public String TypeID;
        public Integer brightness;
        public Integer LightMode;
        public Integer ScreenStatus;
        public Float PM2_5;
        public Float CO2;
        public Float HCHO;
        public Float TVOC;
        public Float TEMP;
        public Float RH;



    }
