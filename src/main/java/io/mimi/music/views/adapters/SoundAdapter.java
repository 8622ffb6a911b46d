/*
 * Lists sounds with fast-scroll sections that are based on the first letter of one field: artist,
 * album, title or genre, as chosen by the Category. The constructor walks the sounds in the given
 * order. It starts a new section whenever the letter differs from the previous sound's letter,
 * records the list position where the section starts, and stores the section index on each Sound.
 * getPositionForSection and getSectionForPosition then read these stored values back. getView
 * fills each row through a ViewHolder cached in the row's tag.
 */
package io.mimi.music.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.mimi.music.R;
import io.mimi.music.models.entities.Sound;
import io.mimi.music.utils.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundAdapter extends ArrayAdapter<Sound> implements SectionIndexer {

    private LayoutInflater mLayoutInflater;
    /**
     * Section i starts at list position mSectionItems[i].position. Its label is also what the
     * fast-scroll shows.
     */
    private SectionItem[] mSectionItems;

    public SoundAdapter(Context context, List<Sound> sounds, Category category) {

        // The adapter starts empty and sounds are added one at a time, so getCount() inside the
        // loop equals the position the current sound will take.
        super(context, 0, new ArrayList<Sound>());
        mLayoutInflater = LayoutInflater.from(context);

        List<SectionItem> sections = new ArrayList<>();
        // The placeholder -1 is replaced on the first sound, because current is still null at that
        // point.
        int sectionIndex = -1;
        String current = null;

        for (Sound sound : sounds) {

            String item = "#";
            switch (category) {
                case ARTIST:
                    item = sound.artist;
                    break;
                case ALBUM:
                    item = sound.album;
                    break;
                case SONG:
                    item = sound.title;
                    break;
                case GENRE:
                    item = sound.genre;
                    break;
            }

            // The section key is the first character, uppercased in the default locale.
            item = item.substring(0, 1).toUpperCase();

            // Only the previous key is compared, so an ungrouped input repeats labels. For
            // example, artists Abba, Adele, Beck, abc give sections A at 0, B at 2 and A at 3, and
            // the sounds get section indexes 0, 0, 1 and 2.
            if (current == null || !current.equals(item)) {
                sectionIndex = sections.size();
                // The section starts at the position this sound is about to get.
                sections.add(new SectionItem(item, getCount()));
            }
            current = item;

            // Stored on the sound so getSectionForPosition can answer without searching.
            sound.section = sectionIndex;
            add(sound);
        }

        mSectionItems = sections.toArray(new SectionItem[0]);
    }

    @Override
    public int getPositionForSection(int i) {
        // Gives the position of the first sound in section i.
        return mSectionItems[i].position;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the section index that the constructor wrote onto the sound at this position.
        return getItem(i).section;
    }

    @Override
    public Object[] getSections() {
        // The fast-scroll overlay shows each element's toString(), which is the section label.
        return mSectionItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.list_item_sound, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        Sound sound = getItem(position);
        viewHolder.layout(sound);
        return convertView;
    }


    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    static class ViewHolder {

        @Bind(R.id.title)
        TextView titleTextView;

        @Bind(R.id.album)
        TextView albumTextView;

        @Bind(R.id.artist)
        TextView artistTextView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void layout(Sound sound) {
            // For trackNumber 3 and title Intro, this shows "3: Intro". The default locale decides
            // how the digits are written.
            titleTextView.setText(String.format(Locale.getDefault(), "%1$d: %2$s", sound.trackNumber, sound.title));
            albumTextView.setText(sound.album);
            artistTextView.setText(sound.artist);
        }
    }

    /**
     * One fast-scroll section: the uppercase initial it shows and the list position of its first
     * sound.
     */
    static class SectionItem {
        public String label;
        public int position;

        public SectionItem(String label, int position) {
            this.label = label;
            this.position = position;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
