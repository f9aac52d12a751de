/*
 * Binds each ImageFloderDir in the caller's list to a row loaded by layout name through
 * ReflectResource, showing its bitmap, name and image count, and forwards row taps to an optional
 * listener. The list is held as given rather than copied, so changes the caller makes to it show
 * up the next time rows are bound.
 */
package com.taltevia.photoalbum_camera.photoalbum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.widget.RecyclerView;

import java.util.List;

/**
 * 相册目录列表适配器：缩略图、目录名和图片数量
 */
public class PhotoDirAdapter extends RecyclerView.Adapter<PhotoDirAdapter.DirHolder> {
    private final Context mContext;
    private final List<ImageFloderDir> mFloders;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        void itemClick(View itemView, int position, ImageFloderDir floder);
    }

    public PhotoDirAdapter(Context context, List<ImageFloderDir> floders) {
        mContext = context;
        mFloders = floders;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mFloders.size();
    }

    @Override
    public DirHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout.
        return new DirHolder(ReflectResource.getInstance(mContext).getLayoutView("mixsdk_item_photodir"));
    }

    @Override
    public void onBindViewHolder(final DirHolder holder, final int position) {
        final ImageFloderDir floder = mFloders.get(position);
        // If no bitmap was set on the folder this passes null and the ImageView shows nothing.
        holder.image.setImageBitmap(floder.getBitmap());
        holder.name.setText(floder.getName());
        // The count gets the 张 suffix, e.g. 12 is shown as "12张".
        holder.count.setText(floder.getCount() + "张");
        // A new listener per bind captures this row's position and folder; the listener field is
        // read at click time, so one set after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(holder.itemView, position, floder);
                }
            }
        });
    }

    class DirHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView count;

        /**
         * Widgets are looked up by resource name once per holder, so every later bind reuses them.
         */
        DirHolder(View itemView) {
            super(itemView);
            ReflectResource res = ReflectResource.getInstance(mContext);
            image = (ImageView) res.getWidgetView(itemView, "mixsdk_iv_dir_img");
            name = (TextView) res.getWidgetView(itemView, "mixsdk_tv_dir_name");
            count = (TextView) res.getWidgetView(itemView, "mixsdk_tv_dir_count");
        }
    }
}
