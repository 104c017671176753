/*
 * Collects navigation items under one group id, keyed by item id in a SparseArray, and hands them
 * out sorted by their order value. Adding an item stamps it with this group's id. The adapter
 * later matches that id to replace or remove a whole group's rows at once.
 */
package app.navigation;

import android.util.SparseArray;

import app.files.AndroidUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class NavGroup {
   private final int groupId;
   /**
    * Keyed by item id, so adding an item whose id is already present replaces the earlier entry
    * rather than duplicating it.
    */
   private final SparseArray items = new SparseArray();

   public NavGroup(int groupId) {
      this.groupId = groupId;
   }

   public final void addItem(NavigationItem navigationItem) {
      Intrinsics.checkNotNullParameter(navigationItem, "navigationItem");
      // Overwrites any group id the item already had, so an item carries the id of the last group
      // it was added to.
      navigationItem.setGroupId(this.groupId);
      this.items.append(navigationItem.getItemId(), navigationItem);
   }

   public final int getId() {
      return this.groupId;
   }

   public final boolean containsType(NavigationItem.ItemType itemType) {
      Intrinsics.checkNotNullParameter(itemType, "itemType");
      List list = AndroidUtils.toList(this.items);
      Intrinsics.checkNotNull(list);
      Iterable iterable = list;
      boolean isCollection = iterable instanceof Collection;
      boolean found = false;
      if (!isCollection || !((Collection)iterable).isEmpty()) {
         Iterator iterator = iterable.iterator();

         while(iterator.hasNext()) {
            if (((NavigationItem)iterator.next()).getType() == itemType) {
               found = true;
               break;
            }
         }
      }

      return found;
   }

   public final void removeItem(int itemId) {
      this.items.remove(itemId);
   }

   public final List getItems() {
      List list = AndroidUtils.toList(this.items);
      // Sorts by ascending order, so orders 5, 1, 3 come out as 1, 3, 5. Collections.sort is
      // stable, so items with equal order keep their relative position.
      Collections.sort(list, new NavGroup.OrderComparator());
      Intrinsics.checkNotNull(list);
      return list;
   }

   public final class OrderComparator implements Comparator {
      public int compareItems(NavigationItem first, NavigationItem second) {
         Intrinsics.checkNotNull(first);
         int firstOrder = first.getOrder();
         Intrinsics.checkNotNull(second);
         return firstOrder - second.getOrder();
      }

      @Override
      public int compare(Object first, Object second) {
         return this.compareItems((NavigationItem)first, (NavigationItem)second);
      }
   }
}
