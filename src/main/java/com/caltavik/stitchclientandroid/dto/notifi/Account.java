package com.caltavik.stitchclientandroid.dto.notifi;

/**
 * Reply of the CommonService lookUpAccount call. No caller reads one yet, so it holds no fields.
 */
public class Account {
}
