/*
 * Shows log records as list rows, each with an icon for its event type, a formatted timestamp and
 * the message. The view holder kept in each row's tag saves repeated view lookups when the list
 * recycles rows.
 */
package quanovex.biz.noservice.log.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import util.DateFormatFactory;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;

class LogRecordAdapter extends ArrayAdapter<LogRecord> {

    private final LayoutInflater inflater;
    private final DateFormat dateFormat;

    LogRecordAdapter(Context context) {
        super(context, R.layout.log_list_item);
        inflater = LayoutInflater.from(context);
        // Built once per adapter, so every row formats its timestamp the same way.
        dateFormat = DateFormatFactory.createDateFormat(context);
    }

    void removeRecord(LogRecord record) {
        remove(record);
        notifyDataSetChanged();
    }

    void replaceAll(ArrayList<LogRecord> records) {
        clear();
        // Clearing first makes this a full swap; records already shown but absent from the new
        // list disappear.
        addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself; the parent
            // still supplies layout parameters.
            convertView = inflater.inflate(R.layout.log_list_item, parent, false);

            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.icon);
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.messageText = convertView.findViewById(R.id.message_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogRecord record = getItem(position);

        // For a null item a recycled row keeps the values bound to it earlier.
        if (record != null) {
            holder.icon.setImageResource(DateFormatFactory.getIconResId(record.getEventType()));
            holder.dateText.setText(dateFormat.format(record.getTimestamp()));
            holder.messageText.setText(record.getMessage());
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView dateText;
        TextView messageText;
    }
}
