/*
 * Holds the question image and question text views of a guess game data row, resolved once when
 * the holder is built.
 */
package com.gartenex.dinsowmini.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;

public class DsmnElderGuessGameDataListViewHolder extends RecyclerView.ViewHolder {
    public ImageView questionImage = null;
    public TextView questionText = null;

    public DsmnElderGuessGameDataListViewHolder(View itemView) {
        super(itemView);
        // Each view is searched for only inside the given row view, not in the wider screen.
        this.questionImage = itemView.findViewById(R.id.row_elder_guess_game_question_image);
        this.questionText = itemView.findViewById(R.id.row_elder_guess_game_question_text);
    }
}
