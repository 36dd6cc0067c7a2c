/*
 * Shows search results as rows of row_songs. Each row holds the song name, an underlined category
 * label and play and download icons. Play and download taps go back to the onItemSelectionListener
 * with the row's position, and the adapter decides nothing itself. A tap on the category label
 * opens CategorySongsActivity. It passes a CategoryBean built from the song's catid and catname,
 * plus a fromFragment flag set to true. The adapter reads the caller's list directly, so the
 * caller must call notifyDataSetChanged after clearing or appending rows or changing isPlaying
 * flags. SearchActivity does this.
 */
package com.talralix.hardapps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralix.hardapps.R;
import com.talralix.hardapps.activity.CategorySongsActivity;
import com.talralix.hardapps.bean.CategoryBean;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.util.onItemSelectionListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.Viewholder> {
    /**
     * The caller's list, read live. SearchActivity appends pages to it and clears it for a new
     * term.
     */
    private List<SongBean> listSongs;
    private Context context;
    private onItemSelectionListener itemSelectionListener;


    public SongAdapter(Context context, List<SongBean> listSongs, onItemSelectionListener itemSelectionListener) {
        this.context = context;
        this.itemSelectionListener = itemSelectionListener;
        this.listSongs = listSongs;
    }

    @NotNull
    @Override
    public Viewholder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // With no parent given, the layout params are set by hand so the row fills the list's
        // width.
        View convertView = View.inflate(context, R.layout.row_songs, null);
        convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new Viewholder(convertView);
    }


    @Override
    public void onBindViewHolder(@NotNull Viewholder holder, int position) {
        holder.textSongName.setText(getItem(position).name);
        holder.textCategory.setText(getItem(position).catname);
        // The underline flag is added with OR so the label's other paint flags stay set. Setting
        // it again on a reused row changes nothing.
        holder.textCategory.setPaintFlags(holder.textCategory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The row shows a pause icon while its bean is marked playing and a play icon otherwise.
        if (!listSongs.get(position).isPlaying) {
            holder.imgPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
        } else {
            holder.imgPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
        }
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound, so it stays right only while rows
                // are rebound after the list changes.
                itemSelectionListener.onPlay(position);
            }
        });
        holder.textCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id and name are filled in, and both are copied from the song's category
                // fields. CategoryBean must be Serializable or Parcelable for putExtra to accept
                // it.
                CategoryBean categoryBean = new CategoryBean();
                categoryBean.id = listSongs.get(position).catid;
                categoryBean.name = listSongs.get(position).catname;
                Intent categorySongIntent = new Intent(context, CategorySongsActivity.class);
                categorySongIntent.putExtra("category", categoryBean);
                categorySongIntent.putExtra("fromFragment", true);
                // The activity is started from the context given to the constructor, which
                // SearchActivity passes as itself.
                context.startActivity(categorySongIntent);
            }
        });
        holder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download taps are passed on by position, and the listener chooses the song and
                // what to do with it.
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
     * Finds the row's four views once per created row, so later binds reuse them.
     */
    class Viewholder extends RecyclerView.ViewHolder {
        private TextView textSongName, textCategory;
        private ImageView imgPlay, imgDownload;

        Viewholder(View itemView) {
            super(itemView);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            textSongName = itemView.findViewById(R.id.textSongName);
            textCategory = itemView.findViewById(R.id.textCategory);
        }
    }
}
