/*
 * An icon, title and subtitle entry that the adapter binds into the extended row layout, tinting
 * the icon with the normal theme control color.
 */
package app.navigation;

public final class ExtendedMenuItem extends NavigationItem {
   private Integer icon;
   private String title;
   private String subtitle;
   /**
    * Starts true; the adapter shows the subtitle view while this is true and sets it to GONE
    * otherwise.
    */
   private boolean subtitleVisible = true;

   public ExtendedMenuItem(int itemId) {
      super(ItemType.MenuItemExtended, itemId, 0, 0, 12, null);
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final boolean isSubtitleVisible() {
      return this.subtitleVisible;
   }

   public final Integer getIcon() {
      return this.icon;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public final void setIcon(Integer icon) {
      this.icon = icon;
   }

   public final void setTitle(String title) {
      this.title = title;
   }
}
