/*
 * Builds a binary frame around a payload and renders it as comma-separated hex. The constructor
 * puts a type byte in front of the payload: 3 in debug mode, otherwise 0. It then writes two
 * header bytes, protocol 2, a length byte, two zero bytes, the payload and a one-byte checksum.
 * The constructor does not set head, agreement, length, seq or random; getCmd and toString encode
 * rawData.
 */
package com.welvetro.mindor.entity;

import java.util.ArrayList;
import java.util.List;

public class FNWrapper {

    public int head = 0xA59A;
    public int agreement = 2;
    public int length = 0;
    public int seq = 0;
    public int random = 0;
    public int type; // debug : 3，否则 0
    /**
     * head : 固定为两个字节0xA59A；
     * agreement : 0x02；
     * length : payload的长度；
     * seq : 序号；
     * random : 随机数；
     * payload : 协议控制单元（包含一些
     * 标识或控制信息）；
     * crc : 包含Head、agreement、
     * length和payload的负载数据
     * 累加和；
     */

    public List<Byte> payload;
    public int crc;
    public List<Byte> rawData;

    public FNWrapper(boolean debug, byte[] payload) {
        type = debug ? 3 : 0;
        this.payload = new ArrayList<>();
        this.payload.add((byte) type);
        for (byte p : payload) {
            this.payload.add(p);
        }
        rawData = new ArrayList<>();
        rawData.add((byte) 0xA5);
        rawData.add((byte) 0x9A);
        rawData.add((byte) 2);
        // The length is payload.size()+3, and the payload already contains the type byte. For
        // example, 4 input bytes give a 5-byte payload and a length of 8. The byte cast keeps only
        // the low 8 bits.
        rawData.add((byte) (this.payload.size() + 3));
        rawData.add((byte) 0);
        rawData.add((byte) 0);
        rawData.addAll(this.payload);

        // Adds the unsigned value of every byte so far, header included. Only the low 8 bits are
        // appended, while the crc field keeps the full sum. For example, A5 9A 02 08 00 00
        // followed by 00 01 02 03 04 sums to 339, so the frame gets 0x53 and crc holds 339.
        crc = 0;
        for (Byte data : rawData) {
            crc += (data & 0xFF);
        }
        rawData.add((byte) crc);
    }

    public String getCmd() {
        StringBuffer cmdData = new StringBuffer();
        for (Byte cmd : rawData) {
            int param = cmd & 0xFF;
            String hexString = Integer.toHexString(param);
            // Pads one-digit hex so each byte prints as two uppercase characters; the output ends
            // with a comma, as in "A5,9A,02,".
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            cmdData.append(hexString.toUpperCase()).append(",");
        }
        return cmdData.toString();
    }

    @Override
    public String toString() {
        return "FNWrapper{" +
                "head=" + head +
                ", agreement=" + agreement +
                ", length=" + length +
                ", seq=" + seq +
                ", random=" + random +
                ", payload=" + payload +
                ", crc=" + crc +
                ", type=" + type +
                ", rawData=" + getCmd() +
                '}';
    }
}
