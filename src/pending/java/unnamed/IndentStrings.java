/*
 * Extends the Kotlin standard library's indent string helpers without adding any members.
 */
package unnamed;

import kotlin.text.StringsKt__IndentKt;

public abstract class IndentStrings extends StringsKt__IndentKt {
}
