/*
 * A plain menu entry holding an optional drawable resource and a title, which the adapter draws as
 * a single text view with a tinted icon on its left.
 */
package app.navigation;

public final class IconMenuItem extends NavigationItem {
   private Integer icon;
   private String title;

   public IconMenuItem(int itemId) {
      super(ItemType.MenuItem, itemId, 0, 0, 12, null);
   }

   public final Integer getIcon() {
      return this.icon;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setIcon(Integer icon) {
      this.icon = icon;
   }

   public final void setTitle(String title) {
      this.title = title;
   }
}
