/*
 * Holds a generated integer resource id for a launcher drawable.
 */
package com.sellatia.rootmanagerlibrary;

public final class R$drawable {
    public static final int ic_launcher = 2131230854;
}
