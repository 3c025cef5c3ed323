package app.core.anim;

import android.view.View;

/**
 * Page switches of the popup: a page grows in from, or shrinks out to, the grid cell (index 0-8 of
 * the 3x3 grid; -1 for the centre) that opened it. The type is the chosen animation speed:
 * 1 smooth, 2 normal, 3 quick.
 */
public class AnimationHelper {
    private static final float SCALE_SMALL = 0.3f;

    public static void animateIn(View view, int type, int index) {
        view.animate().cancel();
        setPivot(view, index);
        view.setVisibility(View.VISIBLE);
        view.setScaleX(SCALE_SMALL);
        view.setScaleY(SCALE_SMALL);
        view.setAlpha(0f);
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(getDuration(type)).start();
    }

    /**
     * The view is gone once it has shrunk, and left at full size for its next showing.
     */
    public static void animateOut(final View view, int type, int index) {
        view.animate().cancel();
        setPivot(view, index);
        view.animate().scaleX(SCALE_SMALL).scaleY(SCALE_SMALL).alpha(0f).setDuration(getDuration(type))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setAlpha(1f);
                    }
                }).start();
    }

    private static long getDuration(int type) {
        switch (type) {
            case 1:
                return 400;
            case 3:
                return 150;
            default:
                return 250;
        }
    }

    // The page may not be laid out yet, so the pivot is taken from the popup it fills.
    private static void setPivot(View view, int index) {
        View parent = (View) view.getParent();
        int column = index < 0 ? 1 : index % 3;
        int row = index < 0 ? 1 : index / 3;
        view.setPivotX(parent.getWidth() * (column * 2 + 1) / 6f);
        view.setPivotY(parent.getHeight() * (row * 2 + 1) / 6f);
    }
}
