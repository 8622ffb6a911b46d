/*
 * Shows a list of category strings, one row per string, using the list_item_my_sounds layout.
 * getView reuses a recycled row and takes its ViewHolder from the row's tag. Otherwise it inflates
 * a new row, binds a ViewHolder to it with ButterKnife and stores that holder in the tag. Either
 * way, the holder then writes the string at the given position into the row's category text view.
 */
package io.mimi.music.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.mimi.music.R;

import java.util.List;

public class MySoundsAdapter extends ArrayAdapter<String> {

    private LayoutInflater mLayoutInflater;

    public MySoundsAdapter(Context context, List<String> categories) {
        // Resource id 0 works here only because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, categories);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Recycled rows come from this method, so their tag holds a ViewHolder and the views need
        // no new lookup.
        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // The parent is passed so the root's layout params resolve. attachToRoot is false
            // because the list adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.list_item_my_sounds, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        String category = getItem(position);
        viewHolder.layout(category);

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.category)
        TextView categoryTextView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void layout(String category) {
            categoryTextView.setText(category);
        }

    }

}
