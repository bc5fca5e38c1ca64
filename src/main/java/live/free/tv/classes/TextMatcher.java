/*
 * Pairs a key with some text and tests whether a keyword occurs in that text, case-sensitively.
 */
package live.free.tv.classes;

public final class TextMatcher {

    public String key;
    public String text;

    public TextMatcher(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public final boolean matches(String keyword) {
        return text.contains(keyword);
    }

}
