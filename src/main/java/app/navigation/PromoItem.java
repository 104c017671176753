/*
 * A promotional entry with an optional icon, title and subtitle plus a highlight flag. The adapter
 * draws it in the extended row layout. While highlighted, its icon and title take the activated
 * theme color, and its subtitle is hidden when subtitleVisible is false.
 */
package app.navigation;

public final class PromoItem extends NavigationItem {
   private Integer icon;
   private String subtitle;
   /**
    * Starts true, so the subtitle shows until setSubtitleVisible(false) is called.
    */
   private boolean subtitleVisible = true;
   private String title;
   private boolean highlighted;

   public PromoItem(int itemId) {
      super(ItemType.PurchasePromoItem, itemId, 0, 0, 12, null);
   }

   public final Integer getIcon() {
      return this.icon;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final boolean isSubtitleVisible() {
      return this.subtitleVisible;
   }

   public final String getTitle() {
      return this.title;
   }

   public final boolean isHighlighted() {
      return this.highlighted;
   }

   public final void setIcon(Integer icon) {
      this.icon = icon;
   }

   public final void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public final void setSubtitleVisible(boolean subtitleVisible) {
      this.subtitleVisible = subtitleVisible;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }
}
