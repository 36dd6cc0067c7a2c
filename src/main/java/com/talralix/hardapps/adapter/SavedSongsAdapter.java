/*
 * Shows saved songs as rows of row_saved_songs. Each row holds the song name and a play or pause
 * icon chosen by the bean's isPlaying flag. Taps on the row's two icons go back to the
 * onItemSelectionListener with the row's position. The adapter reads the caller's list directly
 * and keeps no copy, so the caller must notify it after changing the list or the flags.
 */
package com.talralix.hardapps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralix.hardapps.R;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.util.onItemSelectionListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SavedSongsAdapter extends RecyclerView.Adapter<SavedSongsAdapter.Viewholder> {
    /**
     * The caller's own list. Its size and contents are read live on every bind and count.
     */
    private List<SongBean> listSongs;
    private Context context;
    private onItemSelectionListener itemSelectionListener;


    public SavedSongsAdapter(Context context, List<SongBean> listSongs, onItemSelectionListener itemSelectionListener) {
        this.context = context;
        this.itemSelectionListener = itemSelectionListener;
        this.listSongs = listSongs;
    }

    @NotNull
    @Override
    public Viewholder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so its width and height are set here to fill the
        // parent's width and wrap the content.
        View convertView = View.inflate(context, R.layout.row_saved_songs, null);
        convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new Viewholder(convertView);
    }


    @Override
    public void onBindViewHolder(@NotNull Viewholder holder, int position) {
        holder.textSongName.setText(getItem(position).name);
        // The icon shows the row's state: pause while its sound is playing, play otherwise.
        if (!listSongs.get(position).isPlaying) {
            holder.imgPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
        } else {
            holder.imgPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
        }
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound. It stays correct only while the
                // list is rebound after each change, as notifyDataSetChanged does.
                itemSelectionListener.onPlay(position);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelectionListener.onDownload(position);
            }
        });
    }

    private SongBean getItem(int position) {
        return listSongs.get(position);
    }

    @Override
    public int getItemCount() {
        return listSongs.size();
    }


    /**
     * Finds the row's three views once so binding does not search for them again.
     */
    class Viewholder extends RecyclerView.ViewHolder {
        private TextView textSongName;
        private ImageView imgPlay, imgDelete;

        Viewholder(View itemView) {
            super(itemView);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            textSongName = itemView.findViewById(R.id.textSongName);
        }
    }
}
