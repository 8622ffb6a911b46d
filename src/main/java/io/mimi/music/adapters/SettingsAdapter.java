/*
 * Fills each row of a settings list with a title and subtitle chosen by the row's SettingType.
 * getView reuses a recycled row when one is passed in, reading its ViewHolder from the row's tag;
 * otherwise it inflates list_item_settings and stores a new holder in the tag. The holder then
 * sets both texts for the item at that position.
 */
package io.mimi.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.mimi.music.R;
import io.mimi.music.models.entities.SettingType;

import java.util.List;
import java.util.Locale;

public class SettingsAdapter extends ArrayAdapter<SettingType> {

    private static final String TAG = SettingsAdapter.class.getSimpleName();

    public SettingsAdapter(Context context, List<SettingType> types) {
        // getView inflates this same layout itself, so the base class's own inflation is never
        // used.
        super(context, R.layout.list_item_settings, types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row was inflated by this method, so it carries a ViewHolder tag, which the
        // cast relies on.
        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();

        } else {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_settings, parent, false);
            viewHolder = new ViewHolder(convertView);
            // Keeping the holder in the tag lets a reused row skip the two view lookups.
            convertView.setTag(viewHolder);
        }

        // The item must not be null, because a switch on a null enum throws a
        // NullPointerException.
        SettingType settingType = getItem(position);
        viewHolder.layout(settingType);

        return convertView;
    }


    static class ViewHolder {

        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.sub_title)
        TextView subTitle;

        private View view;

        public ViewHolder(View view) {
            // Binding fills title and subTitle from this row's views.
            ButterKnife.bind(this, view);
            this.view = view;
        }

        public void layout(SettingType settingType) {
            // A type without a case here leaves both texts as they were.
            switch (settingType) {
                case APP_VERSION:
                    this.title.setText(R.string.label_app_version);
                    // Shows "0.0.47 (47)", a version name with its number in parentheses. Both
                    // values are fixed here.
                    this.subTitle.setText(String.format(Locale.getDefault(),
                            "%s (%s)",
                            "0.0.47", 47));
                    break;
                case OSS_LICENSE:
                    this.title.setText(R.string.label_license);
                    this.subTitle.setText(R.string.label_license_sub);
                    break;
            }
        }

    }
}
