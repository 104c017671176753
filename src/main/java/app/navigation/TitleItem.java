/*
 * A section heading that holds only its title text.
 */
package app.navigation;

public final class TitleItem extends NavigationItem {
   private String title;

   public TitleItem(int itemId) {
      super(ItemType.Title, itemId, 0, 0, 12, null);
   }

   @Override
   public boolean isClickable() {
      return true;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }
}
