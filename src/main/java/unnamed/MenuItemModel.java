/*
 * Mutable model for one menu row: a title, an optional subtitle, an icon as a resource id or a
 * drawable, a checked state, a click listener, visibility and grouping data, and an arbitrary tag.
 * Every constructor sets the same defaults: the theme's menu item icon, index and group -1, level
 * 0, no drawable, not expanded and visible. The constructors differ only in which of title,
 * listener, multiSelect, checked and group they take. multiSelect is final, so it is fixed at
 * construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItemModel {
   public static final int layoutResId = LayoutIds.menuItem;
   /**
    * Key under which a menu item's view carries the item's tag (View.setTag(int, Object)).
    */
   public static final int TAG_KEY = ViewIds.menu_item_tag;
   public String title;
   public String subtitle;
   public int iconRes;
   public Drawable icon;
   public boolean checked;
   public final boolean multiSelect;
   public View.OnClickListener clickListener;
   /**
    * Starts at -1 and has no setter; only toString reads it.
    */
   public int index;
   public boolean visible;
   public boolean expanded;
   /**
    * Stays -1 unless the five-argument constructor supplies a value.
    */
   public int group;
   public int level;
   public Object tag;
   /**
    * Set for the header rows of a menu (SectionItem).
    */
   public boolean isSection;

   /**
    * Creates an unchecked, single-select item with no listener. checked keeps its Java default of
    * false because neither of the first two constructors assigns it.
    */
   public MenuItemModel(String title) {
      this.iconRes = ThemeRes.menuItemIcon;
      this.index = -1;
      this.group = -1;
      this.level = 0;
      this.icon = null;
      this.expanded = false;
      this.visible = true;
      this.title = title;
      this.clickListener = null;
      this.multiSelect = false;
   }

   public MenuItemModel(String title, View.OnClickListener clickListener) {
      this.iconRes = ThemeRes.menuItemIcon;
      this.index = -1;
      this.group = -1;
      this.level = 0;
      this.icon = null;
      this.expanded = false;
      this.visible = true;
      this.title = title;
      this.clickListener = clickListener;
      this.multiSelect = false;
   }

   public MenuItemModel(String title, View.OnClickListener clickListener, boolean multiSelect, boolean checked) {
      this.iconRes = ThemeRes.menuItemIcon;
      this.index = -1;
      this.group = -1;
      this.level = 0;
      this.icon = null;
      this.expanded = false;
      this.visible = true;
      this.title = title;
      this.clickListener = clickListener;
      this.multiSelect = multiSelect;
      this.checked = checked;
   }

   /**
    * This is the only constructor that sets group; the other fields get the same defaults as
    * above.
    */
   public MenuItemModel(String title, View.OnClickListener clickListener, boolean multiSelect, boolean checked, int group) {
      this.iconRes = ThemeRes.menuItemIcon;
      this.index = -1;
      this.level = 0;
      this.icon = null;
      this.expanded = false;
      this.visible = true;
      this.title = title;
      this.clickListener = clickListener;
      this.multiSelect = multiSelect;
      this.checked = checked;
      this.group = group;
   }

   public String getGroup() {
      return this.subtitle;
   }

   public View.OnClickListener getListener() {
      return this.clickListener;
   }

   public Drawable getIcon() {
      return this.icon;
   }

   public int getIconRes() {
      return this.level;
   }

   public String getTitle() {
      return this.title;
   }

   public Object getTag() {
      return this.tag;
   }

   public boolean isEnabled() {
      return this.multiSelect;
   }

   public boolean isHidden() {
      return this.expanded;
   }

   public boolean isChecked() {
      return this.checked;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public void setGroup(String subtitle) {
      this.subtitle = subtitle;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   public void setListener(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void setIcon(Drawable icon) {
      this.icon = icon;
   }

   public void setIconRes(int level) {
      this.level = level;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setTag(Object tag) {
      this.tag = tag;
   }

   /**
    * Prints only the title, checked, index and group.
    */
   @Override
   public String toString() {
      return "MenuItem={[name:" + this.title + ", checked:" + this.checked + ", index:" + this.index + ", group:" + this.group + "]}";
   }
}
