/*
 * Holds a generated integer resource id for the app name string.
 */
package com.sellatia.rootmanagerlibrary;

public final class R$string {
    public static final int app_name = 2131820609;
}
