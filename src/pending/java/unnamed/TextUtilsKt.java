package unnamed;

import java.io.IOException;
import java.util.List;

import kotlin.text.StringsKt__IndentKt;
import kotlin.text.StringsKt__StringsKt;

/**
 * Every method is a static forwarder with no checks of its own. Validation and null handling are
 * those of the delegate.
 */
public abstract class TextUtilsKt extends CharSequenceBase {

    /**
     * A bunch of helpful static text methods.
     */

    /**
     * Returns index of first occurrence of {@code c}
     * @param seq character sequence to search in
     * @param c character to search
     * @param startIndex position to start the search from
     * @param ignoreCase if true, searches in case insensitive manner
     * @return  if found, index of the character; otherwise,  <code>-1</code>.
     */
    public static int indexOfChar(CharSequence seq, char c, int startIndex, boolean ignoreCase, int flags, Object obj) {
        // flags and obj are forwarded unchanged. No method of this class reads them.
        return StringsKt__StringsKt.C(seq, c, startIndex, ignoreCase, flags, obj);
    }

    /**
     * Returns index of first occurrence of {@code str}
     * @param seq string to search in
     * @param str string to search
     * @param startIndex position to start the search from
     * @param ignoreCase if true, searches in case insensitive manner
     * @return  if found, index of the string; otherwise,  <code>-1</code>.
     */
    public static int indexOfString(CharSequence seq, String str, int startIndex, boolean ignoreCase, int flags, Object obj) {
        return StringsKt__StringsKt.D(seq, str, startIndex, ignoreCase, flags, obj);
    }

    /**
     * Returns index of last occurrence of {@code c}
     * @param seq character sequence to search in
     * @param c character to search
     * @param startIndex position to start the search from
     * @param ignoreCase if true, searches in case insensitive manner
     * @return  if found, index of the character; otherwise,  <code>-1</code>.
     */
    public static int lastIndexOfChar(CharSequence seq, char c, int startIndex, boolean ignoreCase, int flags, Object obj) {
        return StringsKt__StringsKt.H(seq, c, startIndex, ignoreCase, flags, obj);
    }

    /**
     * Returns index of last occurrence of {@code str}
     * @param seq string to search in
     * @param str string to search
     * @param startIndex position to start the search from
     * @param ignoreCase if true, searches in case insensitive manner
     * @return  if found, index of the string; otherwise,  <code>-1</code>.
     */
    public static int lastIndexOfString(CharSequence seq, String str, int startIndex, boolean ignoreCase, int flags, Object obj) {
        return StringsKt__StringsKt.I(seq, str, startIndex, ignoreCase, flags, obj);
    }

    public static String padStart(String text, int size, char padChar) {
        return StringsKt__StringsKt.N(text, size, padChar);
    }

    /**
     * The limit is forwarded as given. This class does not check it.
     */
    public static List splitByChars(CharSequence seq, char[] delimiters, boolean ignoreCase, int limit, int flags, Object obj) {
        return StringsKt__StringsKt.W(seq, delimiters, ignoreCase, limit, flags, obj);
    }

    /**
     * The only method here that can throw IOException, which comes from writing to the Appendable.
     */
    public static void appendElement(Appendable appendable, Object obj, Transformer transform) throws IOException {
        AppendableUtils.appendElement(appendable, obj, transform);
    }

    public static String replaceChar(String text, char oldChar, String replacement, int flags, Object obj) {
        return StringsKt__StringsKt.c0(text, oldChar, replacement, flags, obj);
    }

    public static String replaceString(String text, String oldStr, String replacement, int flags, Object obj) {
        return StringsKt__StringsKt.d0(text, oldStr, replacement, flags, obj);
    }

    public static String trimIndent(String text) {
        return StringsKt__IndentKt.e(text);
    }

    public static String substringBeforeChar(String text, char delimiter, String missing) {
        return StringsKt__StringsKt.e0(text, delimiter, missing);
    }

    /**
     * The result is a boxed Long. Unboxing it into a long throws NullPointerException when it is
     * null.
     */
    public static Long toLongOrNull(String text) {
        return NumberParsingKt.parseLong(text);
    }

    public static String substringAfterChar(String text, char delimiter, String missing, int flags, Object obj) {
        return StringsKt__StringsKt.f0(text, delimiter, missing, flags, obj);
    }

    public static String substringAfterString(String text, String delimiter, String missing, int flags, Object obj) {
        return StringsKt__StringsKt.h0(text, delimiter, missing, flags, obj);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase, int flags, Object obj) {
        return StringMatchingKt.startsWithIgnoreCase(text, prefix, ignoreCase, flags, obj);
    }

    public static CharSequence trimText(CharSequence text) {
        return StringsKt__StringsKt.i0(text);
    }

    /**
     * Unlike startsWithIgnoreCase, this has no flags and obj pair, and it goes to a different
     * delegate.
     */
    public static boolean startsWithPrefix(String text, String prefix, boolean ignoreCase) {
        return StringMatchingKt.startsWithPrefix(text, prefix, ignoreCase);
    }

    public static boolean isBlankText(CharSequence text) {
        return StringMatchingKt.isBlankText(text);
    }

    /**
     * Calls the static method of the superclass by naming CharSequenceBase explicitly.
     */
    public static char lastChar(CharSequence text) {
        return CharSequenceBase.lastChar(text);
    }

    /**
     * Whatever the name says, ignoreCase is forwarded exactly as passed.
     */
    public static String replaceCharIgnoreCase(String text, char oldChar, char replacement, boolean ignoreCase, int flags, Object obj) {
        return StringMatchingKt.replaceCharIgnoreCase(text, oldChar, replacement, ignoreCase, flags, obj);
    }

    public static String replaceStringIgnoreCase(String text, String oldStr, String replacement, boolean ignoreCase, int flags, Object obj) {
        return StringMatchingKt.replaceStringIgnoreCase(text, oldStr, replacement, ignoreCase, flags, obj);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix, boolean ignoreCase, int flags, Object obj) {
        return StringMatchingKt.endsWithIgnoreCase(text, suffix, ignoreCase, flags, obj);
    }

    public static boolean containsText(CharSequence seq, CharSequence infix, boolean ignoreCase) {
        return StringsKt__StringsKt.t(seq, infix, ignoreCase);
    }

    /**
     * containsText also takes ignoreCase. This method differs only by forwarding flags and obj to
     * a different delegate.
     */
    public static boolean containsTextIgnoreCase(CharSequence seq, CharSequence infix, boolean ignoreCase, int flags, Object obj) {
        return StringsKt__StringsKt.u(seq, infix, ignoreCase, flags, obj);
    }
}
