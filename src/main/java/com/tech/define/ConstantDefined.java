/*
 * Two distinct int codes, one to show a loading animation and one to dismiss it.
 */
package com.tech.define;

public class ConstantDefined {

    public static final int LOADING_ANIM_SHOW = 1;
    public static final int LOADING_ANIM_DISMISS = 2;
}
