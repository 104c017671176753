/*
 * Feeds a RecyclerView drawer list from one flat list of navigation items. Each item's type
 * ordinal serves as the view type: onCreateViewHolder maps it to a layout and holder, and
 * onBindViewHolder fills that holder from the matching item subclass. Callers fill the list
 * through the add, update, group-replace and remove methods. All of these notify the view except
 * addItem and the empty-list branch of replaceGroupItems. Clicks travel from the bound row view
 * through dispatchClick to the single registered listener.
 */
package app.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TintUtils;
import quanovex.biz.noservice.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final Context context;
   /**
    * Theme colorControlNormal, used to tint icons and as the title color of promo items that are
    * not highlighted.
    */
   private final int normalTint;
   /**
    * Both highlight colors resolve the same theme attribute, colorControlActivated.
    */
   private final int highlightTint;
   private final int highlightTextColor;
   private final LayoutInflater inflater;
   /**
    * The single backing list in display order; every position RecyclerView passes in is an index
    * into it.
    */
   private final ArrayList items;
   private NavigationAdapter.OnItemClickListener listener;
   /**
    * Horizontal padding in pixels, resolved once from the theme and applied to every bound row
    * with zero vertical padding.
    */
   private int paddingStart;
   private int paddingEnd;

   public NavigationAdapter(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.normalTint = TintUtils.getThemeColor(context, R.attr.colorControlNormal);
      this.highlightTint = TintUtils.getThemeColor(context, R.attr.colorControlActivated);
      this.highlightTextColor = TintUtils.getThemeColor(context, R.attr.colorControlActivated);
      this.inflater = LayoutInflater.from(context);
      this.items = new ArrayList();
      TypedValue startValue = new TypedValue();
      // resolveAttribute with resolveRefs true yields the dimension's resource id, which
      // getDimensionPixelSize then converts to whole pixels for the current density.
      context.getTheme().resolveAttribute(R.attr.listPreferredItemPaddingLeft, startValue, true);
      this.paddingStart = context.getResources().getDimensionPixelSize(startValue.resourceId);
      TypedValue endValue = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.listPreferredItemPaddingRight, endValue, true);
      this.paddingEnd = context.getResources().getDimensionPixelSize(endValue.resourceId);
   }

   /**
    * Looks up the item at the position captured at bind time and passes both to the listener; with
    * no listener set, the click is dropped.
    */
   private static final void dispatchClick(NavigationAdapter adapter, int position, View view) {
      NavigationAdapter.OnItemClickListener listener = adapter.listener;
      if (listener != null) {
         Object item = adapter.items.get(position);
         Intrinsics.checkNotNullExpressionValue(item, "get(...)");
         listener.onItemClick(position, (NavigationItem)item);
      }

   }

   /**
    * Puts the item at index 0, above every existing row, then refreshes all rows.
    */
   private final void insertItemAtTop(NavigationItem navigationItem) {
      if (this.items.isEmpty()) {
         this.items.add(navigationItem);
      } else {
         this.items.add(0, navigationItem);
      }

      this.notifyDataSetChanged();
   }

   public final void addItem(NavigationItem navigationItem) {
      Intrinsics.checkNotNullParameter(navigationItem, "navigationItem");
      // Appends without notifying the RecyclerView, so rows added this way appear only after a
      // later notify call, such as one from another mutating method.
      this.items.add(navigationItem);
   }

   public final void clear() {
      this.items.clear();
      this.notifyDataSetChanged();
   }

   /**
    * Linear scan that returns the first item with the given id, or null if none matches.
    */
   public final NavigationItem findItemById(int itemId) {
      Iterator iterator = this.items.iterator();
      Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

      while(iterator.hasNext()) {
         Object next = iterator.next();
         Intrinsics.checkNotNullExpressionValue(next, "next(...)");
         NavigationItem item = (NavigationItem)next;
         if (item.getItemId() == itemId) {
            return item;
         }
      }

      return null;
   }

   /**
    * Uses the id to choose between replacing and inserting. With ids [3, 7] in the list, an item
    * with id 7 replaces the second entry in place through updateItem. An item with id 9 goes to
    * the top instead, giving [9, 3, 7].
    */
   public final void addOrUpdateItem(NavigationItem navigationItem) {
      Intrinsics.checkNotNullParameter(navigationItem, "navigationItem");
      int nextIndex = 0;
      Iterator iterator = this.items.iterator();

      while(true) {
         int index;
         if (iterator.hasNext()) {
            index = nextIndex++;
            if (((NavigationItem)iterator.next()).getItemId() != navigationItem.getItemId()) {
               continue;
            }
         } else {
            index = -1;
         }

         // The loop leaves index at the matching position, or at -1 when the iterator ran out
         // without a match.
         if (index > -1) {
            this.updateItem(navigationItem);
         } else {
            this.insertItemAtTop(navigationItem);
         }

         return;
      }
   }

   /**
    * Removes every row carrying the group's id and puts the group's items, sorted by order, at the
    * front. When the list is empty it only copies them in and sends no notification.
    */
   public final void replaceGroupItems(NavGroup navGroup) {
      Intrinsics.checkNotNullParameter(navGroup, "navGroup");
      if (this.items.isEmpty()) {
         this.items.addAll(navGroup.getItems());
      } else {
         Iterator iterator = this.items.iterator();
         Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

         while(iterator.hasNext()) {
            Object next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            if (((NavigationItem)next).getGroupId() == navGroup.getId()) {
               // Removing through the iterator is required; removing from the list directly during
               // iteration would throw ConcurrentModificationException.
               iterator.remove();
            }
         }

         // The whole group lands at the top, before any remaining rows from other groups, wherever
         // its old rows were.
         this.items.addAll(0, navGroup.getItems());
         this.notifyDataSetChanged();
      }

   }

   /**
    * Matches rows by group id alone, without consulting the group's own items, and refreshes the
    * whole list even when nothing was removed.
    */
   public final void removeGroupItems(NavGroup group) {
      Intrinsics.checkNotNullParameter(group, "group");
      Iterator iterator = this.items.iterator();
      Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

      while(iterator.hasNext()) {
         Object next = iterator.next();
         Intrinsics.checkNotNullExpressionValue(next, "next(...)");
         if (((NavigationItem)next).getGroupId() == group.getId()) {
            iterator.remove();
         }
      }

      this.notifyDataSetChanged();
   }

   public final void setOnItemClickListener(NavigationAdapter.OnItemClickListener listener) {
      this.listener = listener;
   }

   /**
    * Replaces the first row whose id matches and redraws only that position; an item whose id is
    * not in the list is ignored.
    */
   public final void updateItem(NavigationItem navigationItem) {
      Intrinsics.checkNotNullParameter(navigationItem, "navigationItem");
      int nextIndex = 0;
      Iterator iterator = this.items.iterator();

      int index;
      while(true) {
         if (iterator.hasNext()) {
            index = nextIndex++;
            if (((NavigationItem)iterator.next()).getItemId() != navigationItem.getItemId()) {
               continue;
            }
            break;
         }

         index = -1;
         break;
      }

      if (index > -1) {
         this.items.set(index, navigationItem);
         this.notifyItemChanged(index);
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The enum ordinal doubles as the view type, so RecyclerView recycles holders only between
      // items of the same ItemType.
      return ((NavigationItem)this.items.get(position)).getType().ordinal();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      TextView title;
      MenuItemHolder menuItemHolder;
      ExtendedItemHolder extendedItemHolder;
      PromoItemHolder promoItemHolder;
      Intrinsics.checkNotNullParameter(holder, "holder");
      Object itemObject = items.get(position);
      Intrinsics.checkNotNullExpressionValue(itemObject, "get(...)");
      NavigationItem item = (NavigationItem)itemObject;
      // Only items whose isClickable returns false get a click listener, so TitleItem, which
      // returns true, gets none. The lambda captures the position as it was at bind time.
      if (!item.isClickable()) {
         View view = holder.itemView;
         view.setOnClickListener(v -> NavigationAdapter.dispatchClick(NavigationAdapter.this, position, v));
      }

      // The row view takes the item's id. A backgroundRes of 0, the default, clears the row
      // background.
      holder.itemView.setId(item.getItemId());
      holder.itemView.setBackgroundResource(item.getBackgroundRes());
      holder.itemView.setPadding(paddingStart, 0, paddingEnd, 0);
      // Each branch checks the item's subclass before use. On a mismatch, menu, extended and promo
      // rows are left unfilled, while a title row gets null text.
      if (holder instanceof TitleHolder) {
         title = ((TitleHolder)holder).getTextView();
         if (title != null) {
            TitleItem titleItem = item instanceof TitleItem ? (TitleItem)item : null;
            title.setText(titleItem != null ? titleItem.getTitle() : null);
         }
      } else if (holder instanceof MenuItemHolder) {
         IconMenuItem menuItem = item instanceof IconMenuItem ? (IconMenuItem)item : null;
         if (menuItem != null) {
            menuItemHolder = (MenuItemHolder)holder;
            title = menuItemHolder.getTextView();
            if (title != null) {
               title.setText(menuItem.getTitle());
            }

            Integer icon = menuItem.getIcon();
            if (icon != null) {
               int iconRes = icon;
               Drawable drawable = AppCompatResources.getDrawable(context, iconRes);
               if (drawable != null) {
                  // Wrapping and then mutating gives the drawable its own state, so tinting it
                  // does not recolor other users of the same resource drawable.
                  Drawable tinted = DrawableCompat.wrap(drawable).mutate();
                  Intrinsics.checkNotNullExpressionValue(tinted, "mutate(...)");
                  DrawableCompat.setTint(tinted, normalTint);
                  title = menuItemHolder.getTextView();
                  if (title != null) {
                     // Placed in the left compound slot at the drawable's intrinsic size.
                     title.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
                  }
               }
            }
         }
      } else if (holder instanceof ExtendedItemHolder) {
         ExtendedMenuItem extendedItem = item instanceof ExtendedMenuItem ? (ExtendedMenuItem)item : null;
         if (extendedItem != null) {
            Integer icon = extendedItem.getIcon();
            if (icon != null) {
               int iconRes = icon;
               ImageView iconView = ((ExtendedItemHolder)holder).getIconView();
               if (iconView != null) {
                  // Extended rows tint through the ImageView's tint list rather than the drawable,
                  // always with the normal control color.
                  iconView.setImageResource(iconRes);
                  ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(normalTint));
               }
            }

            extendedItemHolder = (ExtendedItemHolder)holder;
            title = extendedItemHolder.getTitleView();
            if (title != null) {
               title.setText(extendedItem.getTitle());
            }

            title = extendedItemHolder.getSubtitleView();
            if (title != null) {
               title.setText(extendedItem.getSubtitle());
            }

            title = extendedItemHolder.getSubtitleView();
            if (title != null) {
               // A hidden subtitle takes no space.
               title.setVisibility(extendedItem.isSubtitleVisible() ? View.VISIBLE : View.GONE);
            }
         }
      } else if (holder instanceof PromoItemHolder) {
         PromoItem promoItem = item instanceof PromoItem ? (PromoItem)item : null;
         if (promoItem != null) {
            Integer icon = promoItem.getIcon();
            if (icon != null) {
               int iconRes = icon;
               ImageView iconView = ((PromoItemHolder)holder).getIconView();
               if (iconView != null) {
                  iconView.setImageResource(iconRes);
                  // Highlighted promo items use the activated color for both icon and title; all
                  // others use the normal control color.
                  ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(promoItem.isHighlighted() ? highlightTint : normalTint));
               }
            }

            promoItemHolder = (PromoItemHolder)holder;
            title = promoItemHolder.getTitleView();
            if (title != null) {
               title.setText(promoItem.getTitle());
            }

            title = promoItemHolder.getTitleView();
            if (title != null) {
               title.setTextColor(promoItem.isHighlighted() ? highlightTextColor : normalTint);
            }

            title = promoItemHolder.getSubtitleView();
            if (title != null) {
               title.setText(promoItem.getSubtitle());
            }

            title = promoItemHolder.getSubtitleView();
            if (title != null) {
               title.setVisibility(promoItem.isSubtitleVisible() ? View.VISIBLE : View.GONE);
            }
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView;
      RecyclerView.ViewHolder holder;
      Intrinsics.checkNotNullParameter(parent, "parent");
      // Each ItemType ordinal picks a layout. Inflating with attachToRoot false leaves
      // RecyclerView to attach the row itself.
      if (viewType == NavigationItem.ItemType.Title.ordinal()) {
         itemView = inflater.inflate(R.layout.item_drawer_title, parent, false);
         Intrinsics.checkNotNull(itemView);
         holder = new NavigationAdapter.TitleHolder(itemView);
      } else if (viewType == NavigationItem.ItemType.MenuItem.ordinal()) {
         itemView = inflater.inflate(R.layout.item_drawer_menu, parent, false);
         Intrinsics.checkNotNull(itemView);
         holder = new NavigationAdapter.MenuItemHolder(itemView);
      } else if (viewType == NavigationItem.ItemType.MenuItemExtended.ordinal()) {
         itemView = inflater.inflate(R.layout.item_drawer_extended, parent, false);
         Intrinsics.checkNotNull(itemView);
         holder = new NavigationAdapter.ExtendedItemHolder(itemView);
      } else if (viewType == NavigationItem.ItemType.PurchasePromoItem.ordinal()) {
         // Promo rows reuse the extended layout and differ only in binding, since PromoItemHolder
         // reads the same icon, title and subtitle ids.
         itemView = inflater.inflate(R.layout.item_drawer_extended, parent, false);
         Intrinsics.checkNotNull(itemView);
         holder = new NavigationAdapter.PromoItemHolder(itemView);
      } else {
         // Every other view type, which among the enum constants is only Separator, gets the
         // separator layout and a holder with no views of its own to fill.
         itemView = inflater.inflate(R.layout.item_drawer_separator, parent, false);
         Intrinsics.checkNotNull(itemView);
         holder = new NavigationAdapter.SeparatorHolder(itemView);
      }

      return holder;
   }

   /**
    * Looks up the icon, title and subtitle children once, at creation. Any of them is null if the
    * layout lacks that id, and binding skips null views.
    */
   public final class ExtendedItemHolder extends RecyclerView.ViewHolder {
      private final ImageView iconView;
      private final TextView titleView;
      private final TextView subtitleView;

      public ExtendedItemHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         this.iconView = itemView.findViewById(R.id.icon);
         this.titleView = itemView.findViewById(R.id.title);
         this.subtitleView = itemView.findViewById(R.id.subtitle);
      }

      public final ImageView getIconView() {
         return this.iconView;
      }

      public final TextView getSubtitleView() {
         return this.subtitleView;
      }

      public final TextView getTitleView() {
         return this.titleView;
      }
   }

   /**
    * The row's root view is itself the text. If the inflated root is not a TextView, textView is
    * null and binding leaves the row empty.
    */
   public final class MenuItemHolder extends RecyclerView.ViewHolder {
      private final TextView textView;

      public MenuItemHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         TextView textView;
         if (itemView instanceof TextView) {
            textView = (TextView)itemView;
         } else {
            textView = null;
         }

         this.textView = textView;
      }

      public final TextView getTextView() {
         return this.textView;
      }
   }

   /**
    * Receives the adapter position and the item at that position when a row that has a listener is
    * clicked.
    */
   public interface OnItemClickListener {
      void onItemClick(int position, NavigationItem item);
   }

   /**
    * Performs the same lookups as ExtendedItemHolder but is a separate type, so promo rows bind
    * through their own branch.
    */
   public final class PromoItemHolder extends RecyclerView.ViewHolder {
      private final ImageView iconView;
      private final TextView titleView;
      private final TextView subtitleView;

      public PromoItemHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         this.iconView = itemView.findViewById(R.id.icon);
         this.titleView = itemView.findViewById(R.id.title);
         this.subtitleView = itemView.findViewById(R.id.subtitle);
      }

      public final ImageView getIconView() {
         return this.iconView;
      }

      public final TextView getSubtitleView() {
         return this.subtitleView;
      }

      public final TextView getTitleView() {
         return this.titleView;
      }
   }

   /**
    * onBindViewHolder gives this row only the common id, background, padding and possible click
    * listener.
    */
   public final class SeparatorHolder extends RecyclerView.ViewHolder {
      public SeparatorHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
      }
   }

   /**
    * Like MenuItemHolder, uses the root view as the text only when it is a TextView.
    */
   public final class TitleHolder extends RecyclerView.ViewHolder {
      private final TextView textView;

      public TitleHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         TextView textView;
         if (itemView instanceof TextView) {
            textView = (TextView)itemView;
         } else {
            textView = null;
         }

         this.textView = textView;
      }

      public final TextView getTextView() {
         return this.textView;
      }
   }
}
