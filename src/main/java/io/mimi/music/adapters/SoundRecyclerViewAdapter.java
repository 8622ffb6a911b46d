/*
 * Binds a list of Song objects to RecyclerView rows whose text and click behaviour depend on a
 * Category and on mFromCategory, which tells whether the list is shown inside a category screen.
 * At the top level, non-song categories open SoundCategoryActivity for the chosen item. Songs, and
 * any row inside a category screen, become the application's play list and are sent to
 * MusicPlayerService with a play action. Each row also supplies a first-letter label for the
 * fast-scroll bubble and loads round artwork with Glide, using placeholder and error drawables
 * built once per adapter and shared by all rows.
 */
package io.mimi.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.services.MusicPlayerService;
import io.mimi.music.utils.BitmapUtils;
import io.mimi.music.utils.SoundUtils;
import io.mimi.music.views.activities.MainActivity;
import io.mimi.music.views.activities.SoundCategoryActivity;

import java.io.Serializable;
import java.util.List;

public class SoundRecyclerViewAdapter extends RecyclerView.Adapter<SoundRecyclerViewAdapter.BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context mContext;
    private List<Song> mMusic;
    private Category mCategory;
    private boolean mFromCategory;
    /**
     * Built lazily on the first bind that shows artwork and reused by every later row, so the
     * rounded crop of each icon is computed once per adapter.
     */
    private BitmapDrawable mPlaceHolderDrawable;
    private BitmapDrawable mErrorDrawable;
    private boolean mIsSpotify;

    /**
     * music is kept by reference and passed to setPlayList as is on a play click, so later changes
     * to it also change the stored play list.
     */
    public SoundRecyclerViewAdapter(Context context, Category category, List<Song> music, boolean fromCategory, boolean isSpotify) {
        mContext = context;
        mCategory = category;
        mMusic = music;
        mFromCategory = fromCategory;
        mIsSpotify = isSpotify;
    }

    /**
     * Returns the first character with its case unchanged, or "#" for null or empty text; "abba"
     * gives "a" while "ABBA" gives "A", so names that differ in case fall into separate sections.
     */
    private String getFirstLetter(String text){
        return TextUtils.isEmpty(text) ? "#" : text.substring(0, 1);
    }

    /**
     * At the top level, the letter comes from the field that names the row (genre, album, artist
     * or title), and any other category, such as PLAYLIST, gets "#"; inside a category screen the
     * title is used.
     */
    @Override
    @NonNull
    public String getSectionName(int position) {
        Song music = mMusic.get(position);
        String name;

        if(!mFromCategory) {
            switch (mCategory) {
                case GENRE:
                    name = getFirstLetter(music.getGenre());
                    break;
                case ALBUM:
                    name = getFirstLetter(music.getAlbum());
                    break;
                case ARTIST:
                    name = getFirstLetter(music.getArtist());
                    break;
                case SONG:
                    name = getFirstLetter(music.getTitle());
                    break;
                default:
                    name = "#";
                    break;
            }
        }
        else{
            name = getFirstLetter(music.getTitle());

        }
        return name;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_songlist, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Song music = mMusic.get(position);
        holder.onBindViewHolder(music);
    }

    @Override
    public int getItemCount() {
        return mMusic.size();
    }

    /**
     * Every row in one adapter shares the category, so all rows report the same type and any
     * holder can be reused for any row.
     */
    @Override
    public int getItemViewType(int position) {
        return mCategory.ordinal();
    }


    class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView headerView, text1View, text2View;
        private View mListItem;
        private ImageView artworkView;
        /**
         * Replaced on each click; extras is one Bundle per holder, reused by every click on that
         * row.
         */
        protected Intent intent = new Intent(mContext, SoundCategoryActivity.class);
        Bundle extras = new Bundle();
        private int mPlaySize;


        BaseViewHolder(View view) {
            super(view);
            headerView = (TextView) view.findViewById(R.id.header);
            text1View = (TextView) view.findViewById(R.id.text1);
            text2View = (TextView) view.findViewById(R.id.text2);
            mListItem = view.findViewById(R.id.list_item);
            artworkView = (ImageView) view.findViewById(R.id.artwork);
            // Half the artwork width from the inflated layout, read once per holder; used as the
            // side of the play icon for rows that show no artwork.
            mPlaySize = artworkView.getLayoutParams().width / 2;

            mListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the song sent is the one bound
                    // to the row now, not when the holder was created.
                    switch (mCategory){
                        case SONG:
                            // The whole list becomes the play list, and the clicked song is passed
                            // separately as SongSelected.
                            MimiMusicApplication.getInstance().setPlayList(mMusic);

                            intent = new Intent(mContext, MusicPlayerService.class);
                            intent.setAction("action_service_play");
                            extras.putSerializable("SongSelected", mMusic.get(getAdapterPosition()));
                            intent.putExtras(extras);
                            mContext.startService(intent);

                            break;
                        default:
                            // Top-level category rows open the category screen, passing the
                            // category as its ordinal; the cast requires mContext to be
                            // MainActivity, and the result comes back with request code 1003.
                            if(!mFromCategory) {
                                intent = new Intent(mContext, SoundCategoryActivity.class);
                                intent.putExtra("CATEGORY", mCategory.ordinal());
                                intent.putExtra("SPOTIFY", mIsSpotify);
                                extras.putSerializable("selectedItem", mMusic.get(getAdapterPosition()));
                                intent.putExtras(extras);
                                ((MainActivity) mContext).startActivityForResult(intent, 1003);
                            }
                            else{
                                // Inside a category screen, every row plays like the SONG case and
                                // then, after 1000 ms, ends the screen with RESULT_OK; mContext
                                // must be an Activity for that cast.
                                MimiMusicApplication.getInstance().setPlayList(mMusic);

                                intent = new Intent(mContext, MusicPlayerService.class);
                                intent.setAction("action_service_play");
                                extras.putSerializable("SongSelected", mMusic.get(getAdapterPosition()));
                                intent.putExtras(extras);
                                mContext.startService(intent);

                                //return back to the main activity
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent returnIntent = new Intent();
                                        ((Activity)mContext).setResult(Activity.RESULT_OK, returnIntent);
                                        ((Activity)mContext).finish();
                                    }
                                }, 1000);
                            }
                            break;
                    }
                }
            });
        }

        /**
         * Fills the three text views per category. The top level shows the grouping value (artist,
         * album or genre), and a category screen shows song details, with duration cast to int and
         * formatted by SoundUtils.formatTime. PLAYLIST at the top level sets no text, leaving the
         * views as inflated or as last bound.
         */
        void onBindViewHolder(Song music) {

            switch (mCategory) {
                case PLAYLIST:
                    if(mFromCategory) {
                        headerView.setText(music.getTitle());
                        text1View.setText(music.getArtist());
                        text2View.setText(music.getAlbum());
                    }
                    break;
                case ARTIST:
                    if(!mFromCategory) {
                        headerView.setText(music.getArtist());
                        text1View.setVisibility(View.GONE);
                        text2View.setVisibility(View.GONE);
                    }
                    else{
                        headerView.setText(music.getTitle());
                        text1View.setText(music.getAlbum());
                        text2View.setText(SoundUtils.formatTime((int) music.getDuration()));
                    }
                    break;
                case ALBUM:
                    if(!mFromCategory) {
                        headerView.setText(music.getAlbum());
                        text1View.setText(music.getArtist());
                        text2View.setVisibility(View.GONE);
                    }
                    else{
                        headerView.setText(music.getTitle());
                        text1View.setVisibility(View.GONE);
                        text2View.setText(SoundUtils.formatTime((int) music.getDuration()));
                    }
                    break;
                case SONG:
                    headerView.setText(music.getTitle());
                    text1View.setText(music.getArtist());
                    text2View.setText(music.getAlbum());
                    break;
                case GENRE:
                    if(!mFromCategory) {
                        headerView.setText(music.getGenre());
                        text1View.setVisibility(View.GONE);
                        text2View.setVisibility(View.GONE);
                        artworkView.setVisibility(View.GONE);
                    }
                    else{
                        headerView.setText(music.getTitle());
                        text1View.setText(music.getArtist());
                        text2View.setText(music.getAlbum());
                    }
                    break;
            }

            // Artwork shows for every top-level category except GENRE and in every category screen
            // except ALBUM: ALBUM at the top level gives true, ALBUM inside a screen gives false,
            // and GENRE inside a screen gives true.
            boolean showArtwork = (!mFromCategory && !mCategory.equals(Category.GENRE)) || (mFromCategory && !mCategory.equals(Category.ALBUM));

            if (showArtwork) {
                // If the resource comes back null, the drawable wraps a null bitmap; otherwise the
                // crop size is the icon's intrinsic width.
                if(mErrorDrawable == null) {
                    BitmapDrawable tmp = (BitmapDrawable) mContext.getDrawable(R.drawable.ic_no_artwork);
                    Bitmap bitmap = null;
                    if (tmp != null) {
                        bitmap = BitmapUtils.getRoundedCroppedBitmap(tmp.getBitmap(), tmp.getIntrinsicWidth());
                    }
                    mErrorDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                }
                if(mPlaceHolderDrawable == null) {
                    BitmapDrawable tmp = (BitmapDrawable) mContext.getDrawable(R.drawable.ic_placeholder_artwork);
                    Bitmap bitmap = null;
                    if (tmp != null) {
                        bitmap = BitmapUtils.getRoundedCroppedBitmap(tmp.getBitmap(), tmp.getIntrinsicWidth());
                    }
                    mPlaceHolderDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                }

                // The memory cache is skipped while the disk cache keeps both source and
                // transformed images, so rebinding reloads from disk; CircleTransform is applied
                // before CenterCrop in the order given.
                Glide.with(mContext)
                        .load(Uri.parse(music.getArtWorkUri()))
                        .placeholder(mPlaceHolderDrawable)
                        .bitmapTransform(new CircleTransform(mContext), new CenterCrop(mContext))
                        .error(mErrorDrawable)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(artworkView);
            } else if (artworkView.getVisibility() == View.VISIBLE) {
                // show a smaller play icon instead of the artwork
                artworkView.setImageResource(R.drawable.ic_play_in_list);
                // Changes the sizes on the existing layout params: an artwork width of 96 px gives
                // a 48 px square play icon. Rows whose artwork was set GONE, the top-level GENRE
                // case, skip this branch.
                artworkView.getLayoutParams().height = mPlaySize;
                artworkView.getLayoutParams().width = mPlaySize;
            }
        }
    }

    /**
     * Crops to a rounded square sized by the source bitmap's width and ignores the requested
     * outWidth and outHeight. getId returns the class name, which Glide uses in its cache key, so
     * all instances share cached results.
     */
    private class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return BitmapUtils.getRoundedCroppedBitmap(toTransform, toTransform.getWidth());
        }

        @Override public String getId() {
            return getClass().getName();
        }
    }

}
