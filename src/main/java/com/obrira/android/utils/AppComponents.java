/*
 * Holds two public, mutable base URL strings and an enum that pairs PENDING with 0 and COMPLETED
 * with 1.
 */
package com.obrira.android.utils;

public class AppComponents {

    public static String PHOTOURL="https://portal.example/PatientDocs/";

    public static String RECENTPHOTOURL="https://portal.example/ProfilePic/";

    public enum OrderStatus {
        PENDING(0),
        COMPLETED(1);

        public int value;

        OrderStatus(int value) {
            this.value = value;
        }
    }
}
