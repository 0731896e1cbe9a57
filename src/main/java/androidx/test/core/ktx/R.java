package androidx.test.core.ktx;

public final class R {

  private R() {}

  public static final class id {

    public static final int view_tree_lifecycle_owner = 0x7f0906a3;

    private id() {}
  }

  public static final class style {

    public static final int WhiteBackgroundDialogTheme = 0x7f110321;

    public static final int WhiteBackgroundTheme = 0x7f110322;

    private style() {}
  }
}
