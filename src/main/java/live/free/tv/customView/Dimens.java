/*
 * Static pixel sizes for feed tiles, computed by init from the screen width and density and read
 * elsewhere as plain fields. init returns early while the width is unchanged, so it can be called
 * often. It recomputes everything when the width changes, as on rotation. Every field stays 0
 * until the first call.
 */
package live.free.tv.customView;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of feed tiles, worked out once from the screen width.
 */
public final class Dimens {
    public static int screenWidth;
    public static int itemEdgeMargin;
    public static int itemSpacing;
    public static int smallItemWidth;
    public static int mediumItemWidth;
    public static int largeItemWidth;
    public static int largeSingleItemWidth;
    public static int portraitItemWidth;
    public static int standardItemWidth;
    public static int circleItemWidth;
    public static int circleEdgeMargin;
    public static int circleSpacing;
    public static int columnEdgeMargin;
    public static int columnSpacing;
    public static int columnWidth;
    public static int thumbnailSpacing;
    public static int topLeftMargin;
    public static int bottomRightMargin;
    public static int bottomPadding;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This check relies on screenWidth starting at 0; a density change at the same pixel width
        // is not picked up.
        if (screenWidth == metrics.widthPixels) {
            return;
        }
        float density = metrics.density;
        screenWidth = metrics.widthPixels;

        itemEdgeMargin = dp(12, density);
        itemSpacing = dp(4, density);
        // Widths leave part of the next tile in view: 3.3 small, 2.3 medium, 1.15 large tiles.
        int rowWidth = screenWidth - itemEdgeMargin;
        // Example: 1080 px wide at density 3 gives an edge of 36, spacing of 12 and rowWidth of
        // 1044; small = (int) (1044 / 3.3) = 316, minus 24, which is 292.
        smallItemWidth = (int) (rowWidth / 3.3f) - 2 * itemSpacing;
        mediumItemWidth = (int) (rowWidth / 2.3f) - 2 * itemSpacing;
        largeItemWidth = (int) (rowWidth / 1.15f) - 2 * itemSpacing;
        largeSingleItemWidth = screenWidth - 2 * itemEdgeMargin;
        portraitItemWidth = (int) (rowWidth / 3.3f) - 2 * itemSpacing;
        // Two grid columns inside a 13 dp side padding.
        standardItemWidth = (screenWidth - 2 * dp(13, density) - 2 * dp(4, density)) / 2;

        circleItemWidth = dp(72, density);
        circleEdgeMargin = dp(12, density);
        circleSpacing = dp(6, density);

        columnEdgeMargin = dp(12, density);
        columnSpacing = dp(4, density);
        // Column width is 85% of the full screen and ignores the margins; 1080 px gives 918.
        columnWidth = (int) (screenWidth * 0.85f);

        thumbnailSpacing = dp(6, density);
        topLeftMargin = dp(6, density);
        bottomRightMargin = dp(6, density);
        bottomPadding = dp(12, density);
    }

    private static int dp(int dp, float density) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating; 13 dp at
        // density 2.625 gives 34.125 + 0.5, which is 34.
        return (int) (dp * density + 0.5f);
    }
}
