/*
 * Empty abstract class that inherits the Kotlin string helpers and adds no members.
 */
package unnamed;

import kotlin.text.StringsKt__StringsKt;

public abstract class StringUtils2
  extends StringsKt__StringsKt
{}
