package com.welvetro.mindor.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttMsgTest {
    @Test
    public void levelTexts() {
        MqttMsg m = new MqttMsg("/AIR001/dev1/C2/", "", "dev1");
        m.Pm25_Data = 35;
        m.Temperature = 18;
        m.Humidity = 61;
        assertEquals("优", m.getPm25LevelText());
        assertEquals("优", m.getAllLevelText());
        assertEquals("舒适", m.getTemperatureLevelText());
        assertEquals("潮湿", m.getHumidityLevelText());
        m.Pm25_Data = 120;
        m.HCHO_Data = 0.09f;
        m.CO2_Data = 2500;
        assertEquals("中度污染", m.getPm25LevelText());
        assertEquals("良", m.getHCHOLevelText());
        assertEquals("轻度污染", m.getCO2LevelText());
        assertEquals(3, m.getAllLevel());
        m.Pm25_Data = 300;
        assertEquals("严重污染", m.getAllLevelText());
        m.Temperature = 27;
        m.Humidity = 39;
        assertEquals("偏热", m.getTemperatureLevelText());
        assertEquals("干燥", m.getHumidityLevelText());
    }
}
