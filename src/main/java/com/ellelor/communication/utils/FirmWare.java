package com.ellelor.communication.utils;

/**
 * A firmware image offered for an upgrade; its blocks are handed over beside it.
 */
public class FirmWare {
}
