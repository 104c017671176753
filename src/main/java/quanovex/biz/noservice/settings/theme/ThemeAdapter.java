/*
 * Binds an array of ThemeMode values to a RecyclerView, with one RadioButton per mode. Each row's
 * label comes from the mode's string resource, and its checked state comes from the theme stored
 * by ThemeHelper. A tap on a row goes through notifySelected to the OnThemeSelectedListener that
 * the owning screen set, which saves and applies the choice.
 */
package quanovex.biz.noservice.settings.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import quanovex.biz.noservice.R;

public final class ThemeAdapter extends RecyclerView.Adapter {
   private final Context context;
   private final LayoutInflater inflater;
   /**
    * Set once in the constructor; a list position indexes straight into this array, and
    * getItemCount is its length.
    */
   private final ThemeHelper.ThemeMode[] items;
   /**
    * Stays null until setOnThemeSelectedListener is called.
    */
   private OnThemeSelectedListener listener;

   public ThemeAdapter(Context context, ThemeHelper.ThemeMode[] items) {
      super();
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * The clicked view is passed in but not read. With no listener set, a tap changes nothing that
    * is saved.
    */
   private static final void notifySelected(ThemeAdapter adapter, ThemeHelper.ThemeMode theme, View view) {
      OnThemeSelectedListener listener = adapter.listener;
      if (listener != null) {
         listener.onThemeSelected(theme);
      }

   }

   /**
    * The checked state is read from stored preferences on every bind rather than kept in the
    * adapter, so after a save and restart only the saved mode is checked. Each bind replaces the
    * click listener, so the listener always reports the mode now at this position.
    */
   public void bindItem(ThemeViewHolder holder, int position) {
      final ThemeHelper.ThemeMode theme = this.items[position];
      holder.getRadioButton().setText(this.context.getText(theme.getLabelRes()));
      holder.getRadioButton().setChecked(ThemeHelper.getTheme(this.context) == theme);
      holder.getRadioButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ThemeAdapter.notifySelected(ThemeAdapter.this, theme, view);
         }
      });
   }

   @Override
   public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row to its parent itself.
      View itemView = this.inflater.inflate(R.layout.item_theme, parent, false);
      return new ThemeViewHolder(itemView);
   }

   public final void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      return this.items.length;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only ever creates ThemeViewHolder instances.
      this.bindItem((ThemeViewHolder) holder, position);
   }

   public interface OnThemeSelectedListener {
      void onThemeSelected(ThemeHelper.ThemeMode theme);
   }

   public final class ThemeViewHolder extends RecyclerView.ViewHolder {
      private final RadioButton radioButton;

      public ThemeViewHolder(View itemView) {
         super(itemView);
         // The root view of the item_theme layout must itself be a RadioButton, or this cast
         // throws.
         this.radioButton = (RadioButton) itemView;
      }

      public final RadioButton getRadioButton() {
         return this.radioButton;
      }
   }
}
