/*
 * Returns a string of numberOfChar letters and digits, each drawn from 62 characters with a new
 * Random; zero or less gives an empty string.
 */
package com.solbeza.reactnativepushnotification.utils;

import java.util.Random;

public class ValaUtils {
    public static String generateUUID(int numberOfChar) {
        String text = "";
        String possiblecharlist = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        for (int i = 0; i < numberOfChar; i++)
            text += possiblecharlist.charAt(new Random().nextInt(possiblecharlist.length()));

        return text;
    }
}
