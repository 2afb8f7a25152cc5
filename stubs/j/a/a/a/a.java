// Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware.magicindicator, not
// served), under the obfuscated name the app uses (j.a.a.a.a): a(indicator) attaches an indicator,
// d(ms) sets the animation time, c(index) selects a page with a short slide, and the int field "c"
// holds the last selected index (the app writes it by reflection).
package j.a.a.a;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<MagicIndicator> a = new ArrayList<>();
    private ValueAnimator b;
    private int c = -1;
    private int d = 150;

    public a() {
    }

    public a(MagicIndicator magicIndicator) {
        a.add(magicIndicator);
    }

    /** attachMagicIndicator. */
    public void a(MagicIndicator magicIndicator) {
        a.add(magicIndicator);
    }

    /** setDuration. */
    public void d(int duration) {
        d = duration;
    }

    /** handlePageSelected with a slide from the last selected page. */
    public void c(final int selectedIndex) {
        if (c == selectedIndex) {
            return;
        }
        if (b != null) {
            b.cancel();
            b = null;
        }
        int last = c;
        c = selectedIndex;
        for (MagicIndicator indicator : a) {
            indicator.b(selectedIndex);
        }
        if (last < 0) {
            scrolled(selectedIndex);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(last, selectedIndex);
        animator.setDuration(d);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> scrolled((Float) animation.getAnimatedValue()));
        b = animator;
        animator.start();
    }

    private void scrolled(float position) {
        int index = (int) Math.floor(position);
        float offset = position - index;
        for (MagicIndicator indicator : a) {
            indicator.onPageScrolled(index, offset, 0);
        }
    }
}
