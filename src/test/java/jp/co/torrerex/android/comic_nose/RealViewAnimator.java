package jp.co.torrerex.android.comic_nose;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in fix: Robolectric's ShadowViewAnimator counts the displayed child on its own and
 * leaves ViewSwitcher's, so ImageSwitcher would always fill the same child. This pass-through
 * shadow lets the real ViewAnimator run, as it does on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
