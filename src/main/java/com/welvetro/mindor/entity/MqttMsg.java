/*
 * Holds one sensor or plug reading and turns the raw figures into pollution levels, display texts
 * and comfort words. level counts how many bounds a value strictly exceeds, and each get*Level
 * method passes its pollutant's bounds. getAllLevel takes the largest level, and the *Text getters
 * index AIR_TEXT with the result. comfort picks one of three words around a low-to-high range.
 */
package com.welvetro.mindor.entity;

/**
 * The latest state of an air-quality sensor or plug, posted sticky by MQTTService. Pollutant
 * levels run 0 优 to 5 严重污染: PM2.5 by the national AQI bands (ug/m3); HCHO, TVOC (mg/m3) and
 * CO2 (ppm) by their indoor limits, 0 below the healthy value, 1 up to the limit, 2 above it.
 * allLevel is the worst of them. MqttMsg(true) clears the sticky state.
 */
public class MqttMsg {
    /**
     * Six texts for levels 0 to 5. The largest level any getter returns is 5 (PM2.5 above 250), so
     * the index stays in range.
     */
    private static final String[] AIR_TEXT = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    public String topic;
    public String message;
    public String productId;
    public String equipmentId;
    public boolean close;
    public String plug;
    public float Pm25_Data;
    public float CO2_Data;
    public float HCHO_Data;
    public float TVOC_Data;
    public float Temperature;
    public float Humidity;
    public int ModeState;
    public int light;
    public int ScreenStatus;
    private String clock1;
    private String clock2;
    private String clock3;
    private boolean clock1On;
    private boolean clock2On;
    private boolean clock3On;

    public MqttMsg(String topic, String message, String equipmentId) {
        this.topic = topic;
        this.message = message;
        this.equipmentId = equipmentId;
    }

    /**
     * Only close is set; topic, message and every reading keep their defaults.
     */
    public MqttMsg(boolean close) {
        this.close = close;
    }

    /**
     * Bounds must be ascending. A value equal to a bound does not pass it, so PM2.5 of 35 is level
     * 0 and 36 is level 1. NaN passes no bound and gives 0.
     */
    private static int level(float value, float... bounds) {
        int level = 0;
        for (float bound : bounds) {
            if (value > bound) {
                level++;
            }
        }
        return level;
    }

    private static String comfort(float value, float low, float high, String... texts) {
        // Both ends of the range count as comfortable: temperature 18 and 26 give 舒适, 17.9 gives
        // 偏冷 and 26.1 gives 偏热.
        return texts[value < low ? 0 : value > high ? 2 : 1];
    }

    public int getPm25Level() {
        // 80 exceeds 35 and 75 but not 115, giving level 2 (轻度污染); anything above 250 gives 5.
        return level(Pm25_Data, 35, 75, 115, 150, 250);
    }

    public int getHCHOLevel() {
        // 0.09 gives 1 and 0.12 gives 2. HCHO, TVOC and CO2 never go past level 2.
        return level(HCHO_Data, 0.08f, 0.1f);
    }

    public int getTVOCLevel() {
        return level(TVOC_Data, 0.3f, 0.6f);
    }

    public int getCO2Level() {
        return level(CO2_Data, 1000, 2000);
    }

    public int getAllLevel() {
        // Example: PM2.5 at level 1 with CO2 at level 2 gives 2, so the overall text is 轻度污染 even
        // though PM2.5 alone reads 良.
        return Math.max(Math.max(getPm25Level(), getHCHOLevel()), Math.max(getTVOCLevel(), getCO2Level()));
    }

    public String getAllLevelText() {
        return AIR_TEXT[getAllLevel()];
    }

    public String getPm25LevelText() {
        return AIR_TEXT[getPm25Level()];
    }

    public String getHCHOLevelText() {
        return AIR_TEXT[getHCHOLevel()];
    }

    public String getTVOCLevelText() {
        return AIR_TEXT[getTVOCLevel()];
    }

    public String getCO2LevelText() {
        return AIR_TEXT[getCO2Level()];
    }

    public String getTemperatureLevelText() {
        return comfort(Temperature, 18, 26, "偏冷", "舒适", "偏热");
    }

    public String getHumidityLevelText() {
        return comfort(Humidity, 40, 60, "干燥", "舒适", "潮湿");
    }

    public float getPm25_Data() {
        return Pm25_Data;
    }

    public float getCO2_Data() {
        return CO2_Data;
    }

    public float getHCHO_Data() {
        return HCHO_Data;
    }

    public float getHumidity() {
        return Humidity;
    }

    public void setClock1(String clock1) {
        this.clock1 = clock1;
    }

    public void setClock2(String clock2) {
        this.clock2 = clock2;
    }

    public void setClock3(String clock3) {
        this.clock3 = clock3;
    }

    public void setClock1On(boolean clock1On) {
        this.clock1On = clock1On;
    }

    public void setClock2On(boolean clock2On) {
        this.clock2On = clock2On;
    }

    public void setClock3On(boolean clock3On) {
        this.clock3On = clock3On;
    }
}
