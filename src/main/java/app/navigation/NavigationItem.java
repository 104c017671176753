/*
 * Base for every drawer entry. It holds an immutable type and item id, a group id that NavGroup
 * stamps, an order that NavGroup sorts by, and a background resource. The adapter uses the type's
 * ordinal as the view type and isClickable to decide whether a row gets a click listener.
 */
package app.navigation;

import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class NavigationItem {
   private int backgroundRes;
   private final NavigationItem.ItemType type;
   private final int itemId;
   private int groupId;
   private int order;

   public NavigationItem(NavigationItem.ItemType type, int itemId, int groupId, int order) {
      Intrinsics.checkNotNullParameter(type, "type");
      this.type = type;
      this.itemId = itemId;
      this.groupId = groupId;
      this.order = order;
   }

   public final int getBackgroundRes() {
      return this.backgroundRes;
   }

   public final int getGroupId() {
      return this.groupId;
   }

   public final int getItemId() {
      return this.itemId;
   }

   public final int getOrder() {
      return this.order;
   }

   public final NavigationItem.ItemType getType() {
      return this.type;
   }

   /**
    * The default false makes the adapter attach a click listener; a subclass returns true to get
    * none.
    */
   public boolean isClickable() {
      return false;
   }

   public final void setBackgroundRes(int backgroundRes) {
      this.backgroundRes = backgroundRes;
   }

   public final void setGroupId(int groupId) {
      this.groupId = groupId;
   }

   public final void setOrder(int order) {
      this.order = order;
   }

   // Bits 4 and 8 of the mask replace groupId and order with 0.
   public NavigationItem(NavigationItem.ItemType type, int itemId, int groupId, int order, int defaultsMask, DefaultConstructorMarker marker) {
      // Each subclass here passes 12, which is 4 plus 8, so both groupId and order become 0.
      this(type, itemId, (defaultsMask & 4) != 0 ? 0 : groupId, (defaultsMask & 8) != 0 ? 0 : order);
   }

   /**
    * Constant order matters because the ordinals are the adapter's view type numbers.
    */
   public static enum ItemType {
      MenuItem,
      Separator,
      Title,
      PurchasePromoItem,
      MenuItemExtended;

      private static final EnumEntries typesByOrdinal = EnumEntriesKt.enumEntries(values());
   }
}
