/*
 * Feeds a RecyclerView with song rows from musicList, followed by one load-more row, and tracks a
 * single selected row. Pages of songs arrive through replaceData and appendData, which also set
 * hasMore from the page size, and the load-more row shows that flag. Tapping a row's info area
 * moves selectedPosition and redraws the old and new rows. Binding the selected row expands its
 * action area and starts playback through MusicPlayer, and deselecting it stops playback. Button
 * taps in the expanded area go to the MusicActionListener.
 */
package com.example.recorder.app.cailin.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.widget.loding.LoadMoreHolder;

import com.example.recorder.R;
import com.example.recorder.bean.XunfeiMusicBean;

import com.blankj.utilcode.util.SizeUtils;
import app.audio2.ImageLoader;
import app.player.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {

    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_HEADER = 4;

    /**
     * Adapter position of the expanded, playing row, where -1 means none; replaceData resets it
     * and row taps change it.
     */
    public int selectedPosition = -1;
    public List<XunfeiMusicBean> musicList = new ArrayList<>();
    /**
     * Whether another page is expected; each appended page sets it from its size.
     */
    public boolean hasMore = true;
    public int page = 0;
    public MusicActionListener listener;

    @Override
    public int getItemCount() {
        // One extra row holds the load-more footer, so an empty list still has one row: 3 songs
        // give 4 rows, with positions 0 to 2 for songs and 3 for the footer.
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last song is the footer; every other position maps to the
        // song at the same index in musicList.
        if (position == musicList.size()) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_MUSIC;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer gets the current hasMore so it can show whether more is coming, and song rows
        // bind the bean at their position.
        if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).setLoadMoreState(true, hasMore);
        } else if (holder instanceof MusicHolder) {
            ((MusicHolder) holder).bind(musicList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_LOAD_MORE gets a song row.
        switch (viewType) {
            case TYPE_LOAD_MORE:
                return new LoadMoreHolder(parent);
            default:
                return new MusicHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_music, parent, false)
                );
        }
    }

    /****************************************************************************自定义方法****************************************************************************/
    public void replaceData(List<XunfeiMusicBean> musicList) {
        // Clearing the selection first keeps a stale position from expanding and playing a row of
        // the new list.
        this.selectedPosition = -1;
        this.musicList.clear();
        appendData(musicList);
        // appendData does not redraw for a null page, and the old rows are gone.
        if (musicList == null) {
            notifyDataSetChanged();
        }
    }

    public void appendData(List<XunfeiMusicBean> musicList) {
        if (musicList != null) {
            // A page of 20 or more songs is taken to mean another page exists, so 20 items set
            // true and 19 set false. A null page sets false and changes no rows.
            hasMore = musicList.size() >= 20;
            this.musicList.addAll(musicList);
            notifyDataSetChanged();
        } else {
            hasMore = false;
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setListener(MusicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the buttons in a row; they are wired only if a listener was set before the row
     * was bound.
     */
    public interface MusicActionListener {

        void onSetRingtone(XunfeiMusicBean bean);

        void onDownload(XunfeiMusicBean bean);

        // 分享
        void onShare(XunfeiMusicBean bean);

        void onOpenSetPage(XunfeiMusicBean bean);
    }


    /**
     * Holds one song row and reads and writes the adapter's selectedPosition and listener, which
     * is why it is an inner class.
     */
    public class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public TextView setButton;
        public TextView nameView;
        public TextView infoView;
        public ConstraintLayout moreLayout;
        public ImageView playingIcon;

        public MusicHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_image);
            setButton = itemView.findViewById(R.id.iv_set);
            nameView = itemView.findViewById(R.id.tv_name);
            infoView = itemView.findViewById(R.id.tv_info);
            moreLayout = itemView.findViewById(R.id.cl_more);
            playingIcon = itemView.findViewById(R.id.iv_playing);
        }

        public void bind(final XunfeiMusicBean bean) {
            nameView.setText(bean.getTitle());
            ImageLoader.loadSmallRoundedImage(coverImage, bean.getImgurl());
            // The music_info string takes the duration and the singer as two string arguments and
            // is parsed as HTML, so it can carry inline img tags.
            String infoText = itemView.getContext().getString(R.string.music_info);
            infoText = String.format(infoText, String.valueOf(bean.getDuration()), bean.getSinger());
            infoView.setText(Html.fromHtml(infoText, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // the image source in the html is a drawable resource id
                    int resId = Integer.parseInt(source);
                    // Integer.parseInt throws NumberFormatException if the source is not a number.
                    Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), resId);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(itemView.getResources(), bitmap);
                    // Every inline icon is drawn as a 16dp square, whatever the size of its
                    // bitmap.
                    int length = SizeUtils.dp2px(16.0F);
                    bitmapDrawable.setBounds(new Rect(0, 0, length, length));
                    bitmapDrawable.setGravity(Gravity.CENTER);
                    return bitmapDrawable;
                }
            }, null));

            // Taps on the info area go to this holder's onClick, which handles selection.
            itemView.findViewById(R.id.cl_music_info).setOnClickListener(this);
            // The selected row shows its action area and the new_play icon, and asks MusicPlayer
            // to play its bean each time it is bound; every other row collapses and shows
            // new_pause.
            if (selectedPosition == getAdapterPosition()) {
                moreLayout.setVisibility(View.VISIBLE);
                MusicPlayer.getInstance().playMusic(bean);
                playingIcon.setImageResource(R.drawable.new_play);
            } else {
                moreLayout.setVisibility(View.GONE);
                playingIcon.setImageResource(R.drawable.new_pause);
            }
            // The button listeners are set again on each bind so that every button reports the
            // bean now in this row, not one from an earlier use of the recycled view.
            if (listener != null) {
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOpenSetPage(bean);
                    }
                });
                itemView.findViewById(R.id.v_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSetRingtone(bean);
                    }
                });
                itemView.findViewById(R.id.v_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(bean);
                    }
                });
                itemView.findViewById(R.id.v_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDownload(bean);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cl_music_info) {
                // Tapping the selected row collapses it, redraws it and stops playback.
                int currPosition = getAdapterPosition();
                if (selectedPosition == currPosition) {
                    selectedPosition = -1;
                    notifyItemChanged(currPosition);
                    MusicPlayer.getInstance().stop();
                } else {
                    // Tapping another row redraws both the old and the new position, and the new
                    // row's bind starts its song. With row 2 selected, tapping row 5 sets
                    // selectedPosition to 5 and rebinds rows 2 and 5.
                    int oldSelectedPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    notifyItemChanged(oldSelectedPosition);
                    notifyItemChanged(selectedPosition);
                }
            }
        }
    }
}
