/*
 * Row view holder for one file in the large-file list. It caches the row's views, maps the base
 * adapter's check mode onto the tri-state select image, and makes the whole row the checkable
 * region. bind uses the child's type code to choose between a Glide video thumbnail and a static
 * cover icon, then sets the name and formatted size.
 */
package com.talletia.storagecleanup.largefile;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.resources.views.TriStateImageView;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.utils.Utils;

public class LargeFileChildHolder<T extends TempCommonFileChild>
        extends BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableChildViewHolder<T> {
    private View view;
    private AppCompatImageView icon;
    private AppCompatImageView coverIcon;
    private AppCompatTextView title;
    private AppCompatTextView summary;
    private TriStateImageView select;

    public LargeFileChildHolder(@NonNull View itemView) {
        super(itemView);
        view = itemView;
        icon = itemView.findViewById(R.id.icon);
        coverIcon = itemView.findViewById(R.id.cover_icon);
        title = itemView.findViewById(R.id.tv_title_child_expand_list);
        summary = itemView.findViewById(R.id.tv_summary_child_expand_list);
        select = itemView.findViewById(R.id.iv_select_child_expand_list);
    }

    @Override
    public void setCheckMode(int mode, T item) {
        // 0: unchecked, 2: fully checked, anything else leaves the view as is
        switch (mode) {
            case 2:
                select.checked();
                break;
            case 0:
                select.unchecked();
                break;
            default:
                break;
        }
    }

    @Override
    public View getCheckableRegion() {
        return view;
    }

    public void bind(T item) {
        // Items that are not LargeFileChild skip the image logic and get only title and summary,
        // so a reused row keeps its previous images.
        if (item instanceof LargeFileChild) {
            String videoPath = null;
            int iconId;
            // 1: audio, 2: video, 4: image
            int type=((LargeFileChild) item).getType();
            if(type==1){
                iconId=R.drawable.ic_audio;
                // videoPath is set for types 1, 2 and 4, but the check below also requires type 2.
                // As a result, only videos load a thumbnail, while audio and image rows get a
                // fixed cover icon.
                videoPath=item.getPath();
            }else if(type==2){
                iconId=R.drawable.videocam;
                videoPath=item.getPath();
            }else if(type==4){
                iconId=R.drawable.ic_pic;
                videoPath=item.getPath();
            }
            else{
                iconId = Utils.getFileTypeIconId(item.getPath());
            }
            if (videoPath != null&&type==2) {
                // Clears the cover so a reused row does not show an old type icon over the video
                // thumbnail.
                coverIcon.setImageDrawable(null);
                RequestBuilder<Drawable> rb = Glide.with(itemView.getContext())
                        .load(videoPath)
                        .centerCrop();


                // Shows a 30%-scale thumbnail request alongside the full load, with round_plat
                // displayed until either arrives.
                rb.thumbnail(0.3f)
                    .placeholder(R.drawable.round_plat)
                    .into(icon);

            } else {
                // Cancels any pending Glide load into icon, so an earlier video request for this
                // reused row cannot overwrite it later.
                Glide.with(itemView.getContext()).clear(icon);
                icon.setImageDrawable(null);
                coverIcon.setImageResource(iconId);
            }
        }

        title.setText(item.getName());
        summary.setText(item.getFormatSize());
    }
}
