/*
 * Computes a 16-bit CRC over an int array, treating each element as one byte. It starts from
 * 0xFFFF, shifts right and XORs with 0x1021; the array can be replaced with setCrcstr before
 * another call.
 */
package com.ellelor.androidbg.audio;

public class CrcCheck {
    private int crc;
    private int[] data;
    private int[] bytePair = new int[2];
    private int index, bitIndex;

    public CrcCheck(int[] data) {
        this.data = data;
    }

    /**
     * Both pair slots start as 0xFF, the seed's low byte; each element is XORed into the low byte
     * only. For an empty array the loop is skipped and 0xFFFF is returned.
     */
    public int getCRCValue() {
        crc = 0xFFFF;
        bytePair[0] = crc & 0x00FF;
        bytePair[1] = crc & 0x00FF;
        for (index = 0; index < data.length; index++) {
            bytePair[0] = data[index] ^ bytePair[0];
            crc = bytePair[0] + (bytePair[1] << 8);
            for (bitIndex = 0; bitIndex < 8; bitIndex++) {
                int bit = crc & 0x0001;
                crc = crc >> 1;
                if (bit == 1) {
                    crc = crc ^ 0x1021;
                }
            }
            // Splits the running crc back into low and high bytes for the next element.
            bytePair[0] = crc & 0x0FF;
            bytePair[1] = crc >> 8 & 0x0FF;
        }
        return crc;
    }

    public int[] getCrcstr() {
        return data;
    }

    public void setCrcstr(int[] crcstr) {
        this.data = crcstr;
    }
}
