// Stand-in for MPAndroidChart's Description (MPAndroidChart is not served by Maven Central).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
