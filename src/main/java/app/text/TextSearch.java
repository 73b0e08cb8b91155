package app.text;

import kotlin.text.StringsKt;

/**
 * 文本搜索
 */
public final class TextSearch {
    /**
     * Kotlin's StringsKt.indexOf$default: bit 2 of the mask (endIndex) takes the default startIndex 0,
     * bit 4 the default ignoreCase false; obj is unused.
     */
    public static int indexOf(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int endIndex, Object obj) {
        return StringsKt.indexOf(charSequence, str, (endIndex & 2) != 0 ? 0 : startIndex, (endIndex & 4) == 0 && ignoreCase);
    }
}
