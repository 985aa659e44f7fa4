/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrira.android.utils;

public class Temp {

}
