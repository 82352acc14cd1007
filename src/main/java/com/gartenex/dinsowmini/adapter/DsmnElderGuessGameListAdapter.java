/*
 * Binds guess-game questions to rows that show the question text and a circular image loaded with
 * Picasso. Each bind looks for the question's image file in the elder's local guess-game
 * directory. It falls back to a gray placeholder when no image is named, the file is missing, or
 * the download status is not 2. A per-question changed flag makes Picasso drop its cached copy
 * before reloading, so a replaced file on the same path is not shown stale. Adapter positions are
 * used directly as list indices, both in binding and in getQuestionIdByPos.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderGuessGameDataListViewHolder;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DsmnElderGuessGameListAdapter extends RecyclerView.Adapter<DsmnElderGuessGameDataListViewHolder> {

    private List<DsmnElderGuessGameQuestion> questionList = null;
    private String elderUserId = "";

    private Context context;

    public DsmnElderGuessGameListAdapter(Context cntx, String elderUserid, List<DsmnElderGuessGameQuestion> questionList) {
        this.context      = cntx;
        this.elderUserId  = elderUserid;
        this.questionList = questionList;
    }

    @Override
    public DsmnElderGuessGameDataListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_guess_game, parent, false);
        return new DsmnElderGuessGameDataListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderGuessGameDataListViewHolder holder, int position) {
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);

        DsmnElderGuessGameQuestion data = questionList.get(position);

        holder.questionText.setText(data.getQuestionText());

        if (data.getQuestionImage().length() > 0) {
            // The local path is the guess-game directory plus the question image name with its
            // extension removed.
            String guessGameImage = DsmnUtility.getLocalElderGuessGameDirPath(context, elderUserId) + File.separator + DsmnUtility.getFileNameNoExt(data.getQuestionImage());
            File localImage = new File(guessGameImage);

            // Invalidating Picasso's cache for this path makes the next load read the updated
            // file. The flag is then cleared so later binds reuse the cache.
            if (data.isImageChanged()) {
                Picasso.get().invalidate(localImage);
                data.setImageChanged(false);
            }

            // Both conditions must hold; a file that exists but has any other download status
            // still gets the placeholder.
            if (localImage.exists() && data.getQuestionImageDownloadStatus() == 2) {
                Picasso.get().load(localImage)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth / 2, 0))
                        .centerCrop()
                        .into(holder.questionImage);
            } else {
                Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth / 2, 0))
                        .centerInside()
                        .into(holder.questionImage);
            }
        } else {
            Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                    .resize(imageWidth, imageHeight)
                    .transform(new CircleTransformation(imageWidth / 2, 0))
                    .centerInside()
                    .into(holder.questionImage);
        }
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Uses the adapter position as a list index, so a pos outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getQuestionIdByPos(int pos) {
        return (questionList.get(pos).getQuestionId());
    }
}
