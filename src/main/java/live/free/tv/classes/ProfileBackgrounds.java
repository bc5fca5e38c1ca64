/*
 * Holds region-specific lists of profile background file names and turns an index into a URL under
 * one fixed asset folder. count and getUrl pick the list with identical checks, so any index from
 * 0 to count() - 1 is valid for getUrl. The default list holds 12 names, and the other two lists
 * hold 14 each.
 */
package live.free.tv.classes;

public final class ProfileBackgrounds {

    /**
     * Position matters, because inserting or reordering names changes which image a given index
     * resolves to.
     */
    private static final String[] defaultBackgrounds = {
            "city_1.png",
            "city_2.png",
            "black_triangel.png",
            "blue_gradual.png",
            "dark_blue_gradual.png",
            "beach.png",
            "book.png",
            "flower.png",
            "usa_flag.png",
            "empire.png",

            "mountain.png",
            "moon.png",
    };

    private static final String[] twBackgrounds = {
            "taipei_101_1.png",
            "taipei_101_2.png",
            "mountain_view.png",
            "rainbow_flag.png",
            "freedom_square.png",

            "dark_blue_gradual.png",
            "beach.png",
            "book.png",
            "city_1.png",
            "city_2.png",
            "flower.png",
            "blue_gradual.png",

            "mountain.png",
            "moon.png",
    };

    private static final String[] jpBackgrounds = {
            "tokyo.png",
            "fujisan.png",
            "momiji.png",
            "city_1.png",
            "city_2.png",
            "black_triangel.png",
            "blue_gradual.png",

            "dark_blue_gradual.png",
            "beach.png",
            "flower.png",
            "mountain.png",
            "moon.png",
            "halloween.png",
            "christmas.png"
    };

    // number of backgrounds available for the app's region
    public static int count() {
        if ("live.free.tv".contains("_tw")) {
            return twBackgrounds.length;
        } else if ("live.free.tv".contains("_jp")) {
            return jpBackgrounds.length;
        }
        return defaultBackgrounds.length;
    }

    /**
     * There is no clamping, so an index outside the selected array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getUrl(int index) {
        if ("live.free.tv".contains("_tw")) {
            return "https://s3.amazonaws.com/assets.example/personal_profile_background/" + twBackgrounds[index];
        } else if ("live.free.tv".contains("_jp")) {
            return "https://s3.amazonaws.com/assets.example/personal_profile_background/" + jpBackgrounds[index];
        }
        return "https://s3.amazonaws.com/assets.example/personal_profile_background/" + defaultBackgrounds[index];
    }
}
