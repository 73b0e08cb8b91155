package app.text;

/**
 * 文本搜索
 */
public final class TextSearch extends TextSearchBase {
    /**
     * Passes every argument unchanged, in the same order, to TextIndexer.indexOf.
     */
    public static int indexOf(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int endIndex, Object obj) {
        return TextIndexer.indexOf(charSequence, str, startIndex, ignoreCase, endIndex, obj);
    }
}
