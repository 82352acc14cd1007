/*
 * Shows an elder's uploaded content files in a RecyclerView and asks the host for more pages as
 * the user scrolls to the end. The constructor attaches a scroll listener. That listener flags a
 * need for more data when the last row becomes visible, and calls the registered listener once
 * scrolling stops. The host then adds rows and calls setLoaded to allow the next request. A null
 * entry in the list is drawn as an animated loading row, so the host can show progress by
 * inserting null. Each real row shows a description, a type and size caption, the upload time with
 * a pending-download note, and a thumbnail.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderDownloadedContentFileViewHolder;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnLoadingViewHolder;
import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DsmnElderDownloadedContentFileAdapter extends RecyclerView.Adapter {

    /**
     * View type codes. getItemViewType returns the loading code for a null list entry and the item
     * code otherwise, and onCreateViewHolder checks against them.
     */
    private static int VIEW_TYPE_ITEM = 0;
    private static int VIEW_TYPE_LOADING = 1;

    /**
     * Kept as the caller's own list object, so the rows the caller adds or removes are what the
     * adapter counts and binds. This includes null loading placeholders.
     */
    private List<DsmnElderUploadFile> contentList;
    private String elderUserId;
    private DsmnElderDownloadedContentFileListener onLoadMoreListener;
    private Context context;
    private RecyclerView recyclerView;

    /**
     * Thumbnail target size in pixels. It is read once from dimension resources and used for every
     * Picasso resize.
     */
    private int thumbnailImageWidth;
    private int thumbnailImageHeight;

    /**
     * Only onScrolled updates these, so they hold the last values seen there.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * needLoadMore marks that the end was reached and a request is waiting for scrolling to stop.
     * isLoading marks a request in flight. Both stay set until setLoaded clears them, which blocks
     * repeated requests.
     */
    private boolean needLoadMore;
    private boolean isLoading;

    public DsmnElderDownloadedContentFileAdapter(Context cntx, String elderUserid, List<DsmnElderUploadFile> contentList, RecyclerView itemRecyclerView) {

        this.context      = cntx;
        this.elderUserId  = elderUserid;
        this.contentList  = contentList;
        this.recyclerView = itemRecyclerView;

        this.thumbnailImageWidth = context.getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_width);
        this.thumbnailImageHeight = context.getResources().getDimensionPixelSize(R.dimen.elder_uploaded_content_thumbnail_image_height);

        this.needLoadMore = false;
        this.isLoading = false;

        // The cast requires the RecyclerView to already have a LinearLayoutManager. The scroll
        // callbacks use it to find the last visible position.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The request is sent only when scrolling comes to rest. A fling that passes the
                // end therefore produces one call after it stops, not one per scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (needLoadMore && !isLoading) {
                        if (onLoadMoreListener != null) {
                            isLoading = true;
                            onLoadMoreListener.onLoadMoreElderDownloadedContentFile();
                        } else {
                            needLoadMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // findLastVisibleItemPosition gives -1 when nothing is visible, hence the >= 0
                // check. With 20 rows and position 19 visible, 19 == 20 - 1, so the end has been
                // reached.
                if (!isLoading && !needLoadMore && lastVisibleItem >= 0 && (lastVisibleItem == totalItemCount - 1)) {
                    DsmnElderUploadFile lastItem = contentList.get(lastVisibleItem);

                    // A null last entry is a loading placeholder that is already shown, so no new
                    // request is flagged.
                    if (lastItem != null) {
                        // Last page and get more data.
                        Logger.d("total=" + totalItemCount + ", last=" + lastVisibleItem + ", need more data.");
                        needLoadMore = true;
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(DsmnElderDownloadedContentFileListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return contentList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_downloaded_content, parent, false);
            return new DsmnElderDownloadedContentFileViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new DsmnLoadingViewHolder(view);
        }

        // Reached only for a view type other than the two codes, and then null is returned.
        // getItemViewType produces only those two codes.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DsmnElderDownloadedContentFileViewHolder) {
            Logger.d("position=" + position);
            DsmnElderUploadFile fileData = contentList.get(position);
            DsmnElderDownloadedContentFileViewHolder holder = (DsmnElderDownloadedContentFileViewHolder)viewHolder;

            holder.titleTextView.setText(fileData.getFileDesc());

            // File types are compared as strings. "4" is a YouTube link and shows no size, "1" is
            // an image, "2" is a video, and any other code is labelled as audio.
            if (fileData.getFileType().equals("4")) {
                // YouTube Link.
                holder.fileSizeTextView.setText(context.getString(R.string.caption_file_type_youtube));
            } else {
                // The other files.
                String fileTypeText;

                if (fileData.getFileType().equals("1")) {
                    // Image File.
                    String fileSizeMb = String.format("%.2f MB", fileData.getFullsizeFileSize() / 1048576.0f);
                    fileTypeText = context.getString(R.string.caption_file_type_image) + " (" + fileSizeMb + ")";
                } else if (fileData.getFileType().equals("2")) {
                    String fileSizeMb = String.format("%.2f MB", fileData.getFullsizeFileSize() / 1048576.0f);
                    fileTypeText = context.getString(R.string.caption_file_type_video) + " (" + fileSizeMb + ")";
                } else {
                    // Audio file.
                    String fileSizeMb = String.format("%.2f MB", fileData.getFullsizeFileSize() / 1048576.0f);
                    fileTypeText = context.getString(R.string.caption_file_type_audio) + " (" + fileSizeMb + ")";
                }

                holder.fileSizeTextView.setText(fileTypeText);
            }

            // A non-empty downloader list means the file has been fetched. Otherwise, rows other
            // than YouTube links append the downloading caption after the local upload time, since
            // links have nothing to download.
            if (fileData.getDownloaderList().size() > 0) {
                // Downloaded.
                holder.uploadedDtTextView.setText(DsmnUtility.convertUTCToLocalDateTime(fileData.getUploadedDt(), context.getString(R.string.notification_datetime_format)));
            } else {
                // Not yet downloaded.
                if (fileData.getFileType().equals("4")) {
                    // is Youtube Link.
                    holder.uploadedDtTextView.setText(DsmnUtility.convertUTCToLocalDateTime(fileData.getUploadedDt(), context.getString(R.string.notification_datetime_format)));
                } else {
                    holder.uploadedDtTextView.setText(DsmnUtility.convertUTCToLocalDateTime(fileData.getUploadedDt(), context.getString(R.string.notification_datetime_format)) + " (" + context.getString(R.string.caption_downloading) + ")");
                }
            }

            // Cancels any load still aimed at this recycled view, so an earlier row's image cannot
            // arrive after this row's image is set.
            Picasso.get().cancelRequest(holder.thumbnailImageView);
            // A thumbnail is shown only when the status is ALREADY_GOT_DATA. Every other case
            // falls back to the generic content icon.
            if (fileData.getThumbnailStatus() == DsmnConstant.DataStatus.ALREADY_GOT_DATA) {
                if (fileData.getFileType().equals("4")) {
                    // An empty thumbnail URL for a link also gets the generic icon.
                    if (fileData.getThumbnailUrl().length() > 0) {
                        // YouTube Link.
                        Uri uploadImgUri = Uri.parse(fileData.getThumbnailUrl());
                        Picasso.get().load(uploadImgUri)
                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                .centerInside()
                                .into(holder.thumbnailImageView);
                    } else {
                        holder.thumbnailImageView.setImageResource(R.drawable.ic_uploaded_content);
                    }
                } else {
                    // A local thumbnail is looked up in the elder's content directory, under a
                    // name built from the file id and the thumbnail name. If that file is absent,
                    // the icon is shown instead.
                    String uniqueThumbnailFilename = DsmnUtility.createUniqueThumbnailFilename(fileData.getFileId(), fileData.getThumbnailFileName());
                    String localFileDirPath = DsmnUtility.getLocalElderContentDirPath(context, elderUserId);
                    File localContentFile = new File(localFileDirPath, uniqueThumbnailFilename);

                    if (localContentFile.exists()) {
                        Picasso.get().load(localContentFile)
                                .resize(thumbnailImageWidth, thumbnailImageHeight)
                                .centerInside()
                                .into(holder.thumbnailImageView);
                    } else {
                        holder.thumbnailImageView.setImageResource(R.drawable.ic_uploaded_content);
                    }
                }
            } else {
                holder.thumbnailImageView.setImageResource(R.drawable.ic_uploaded_content);
            }
        } else if (viewHolder instanceof DsmnLoadingViewHolder) {
            DsmnLoadingViewHolder holder = (DsmnLoadingViewHolder)viewHolder;
            // The loading layout's image must be an AnimationDrawable or this cast throws.
            // Starting it on each bind restarts the animation on recycled rows.
            AnimationDrawable animation = (AnimationDrawable)holder.loadingImageView.getDrawable();
            animation.start();
        }
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    /**
     * The host calls this after a requested page has been added. It clears both flags so that
     * reaching the end again can trigger another request.
     */
    public void setLoaded() {
        isLoading = false;
        needLoadMore = false;
    }
}
