package com.caltavik.stitchclientandroid.dto.notifi.collections;

import com.caltavik.stitchclientandroid.dto.notifi.Contact;

import java.util.ArrayList;

/**
 * The user's contacts, in the order the server lists them.
 */
public class Contacts extends ArrayList<Contact> {
}
