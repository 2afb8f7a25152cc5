// Stand-in for MagicIndicator's SimplePagerTitleView (net.lucode.hackware.magicindicator, not
// served), under the obfuscated names the app's subclass uses: fields a_4 (selected colour) and
// b_3 (normal colour); a(i, n) / b(i, n) on selected / deselected; a(i, n, percent, ltr) /
// b(i, n, percent, ltr) while the title is entered / left during a scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class SimplePagerTitleView extends TextView {
    protected int a_4;
    protected int b_3;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public int getSelectedColor() {
        return a_4;
    }

    public void setSelectedColor(int selectedColor) {
        a_4 = selectedColor;
    }

    public int getNormalColor() {
        return b_3;
    }

    public void setNormalColor(int normalColor) {
        b_3 = normalColor;
    }

    /** The title's page became the selected one. */
    public void a(int index, int totalCount) {
        setTextColor(a_4);
    }

    /** The title's page is no longer selected. */
    public void b(int index, int totalCount) {
        setTextColor(b_3);
    }

    /** The title is being entered; enterPercent runs from 0 to 1. */
    public void a(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /** The title is being left; leavePercent runs from 0 to 1. */
    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
