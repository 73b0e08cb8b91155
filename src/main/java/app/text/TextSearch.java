package app.text;

import kotlin.text.StringsKt;

/**
 * 文本搜索
 */
public final class TextSearch {
    /**
     * Kotlin's StringsKt.indexOf$default: bit 2 of the mask takes the default startIndex 0,
     * bit 4 the default ignoreCase false; obj is unused.
     */
    public static int indexOf(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return StringsKt.indexOf(charSequence, str, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }
}
