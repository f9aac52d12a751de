/*
 * Shows a popup listing album folders, each with a thumbnail. The constructor keeps the folder
 * list and inflates the layout, and initView looks up the list, the loading panel and a second
 * panel by resource name. initViewData hides the list and shows the loading panel, fills each
 * folder's thumbnail on a worker thread, then posts a message back so the list appears only once
 * thumbnails are set. initListener sends item clicks to the OnImageDirSelected callback, so
 * initViewData must run first to create the adapter. showAtDropDownCenter opens or closes the
 * popup.
 */
package com.taltevia.photoalbum_camera.photoalbum.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.base.BaseIViewPopupwindow;
import com.taltevia.photoalbum_camera.photoalbum.adapter.PhotoDirAdapter;
import com.taltevia.photoalbum_camera.photoalbum.bean.ImageFloderDir;
import com.taltevia.photoalbum_camera.photoalbum.util.PhotoAlbumPresense;
import com.taltevia.photoalbum_camera.photoalbum.util.XLinearLayoutManager;
import com.taltevia.widget.RecyclerView;

import java.util.List;

/**
 * @Description   显示相册目录列表框
 */
public class ListImageDirPopupWindow extends BaseIViewPopupwindow implements PopupWindow.OnDismissListener {

    /**
     * Shared with the worker thread, which sets a bitmap on each entry before the adapter is
     * attached.
     */
    List<ImageFloderDir> mImageFloders;
    PhotoDirAdapter mAdapter;

    RecyclerView mRecyclerView;
    private RelativeLayout mLoadingView;
    LinearLayout mTempFlag;

    public ListImageDirPopupWindow(Context context, List<ImageFloderDir> imageFloders) {
        super(context);
        this.mImageFloders=imageFloders;
        setContentView("mixsdk_popwin_photodir");
    }


    @Override
    public void initView() {
         mRecyclerView = (RecyclerView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_recycleview");
         mLoadingView = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_rlay_loading");
         mTempFlag = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_temp001");

    }

    @Override
    public void initViewData() {
        mTempFlag.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mAdapter =new PhotoDirAdapter(mContext,mImageFloders);
        mRecyclerView.setLayoutManager(new XLinearLayoutManager(mContext));
        //---使用Handle消息--为了防止初始化扫描图片时，将列表显示出来--所以采用这种方法
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The adapter is attached only here, after every folder has its bitmap, so rows
                // never appear without thumbnails.
                mRecyclerView.setAdapter(mAdapter);
                mLoadingView.setVisibility(View.GONE);
                mTempFlag.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        };
        //---开启子线程获取图片数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取图片
                for (int i = 0; i < mImageFloders.size(); i++) {
                    // Each folder is shown by its first image, decoded with the 100, 100 size
                    // arguments; an empty list goes straight to the message.
                    mImageFloders.get(i).setBitmap(PhotoAlbumPresense.revitionImageSize(mImageFloders.get(i).getFirstImagePath(),100, 100));
                }
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }).start();

    }

    @Override
    public void initListener() {

        mAdapter.setItemClickListener(new PhotoDirAdapter.ItemClickListener() {
            @Override
            public void itemClick(View itemView, int position, ImageFloderDir floder) {
                // With no listener set, a click is ignored.
                if (null!=onImageDirSelected){
                    onImageDirSelected.selected(floder);
                }
            }
        });
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {

    }

    /**
     * @Description 在父控件所在高度显示，已显示时则关闭
     */
    public void showAtDropDownCenter(View parentView){
        // Calling this while the popup is showing closes it instead.
        if (!this.isShowing()) {
            int[] position = new int[2];
            parentView.getLocationOnScreen(position);//获取父控件的位置
            // x is 0 and y is the parent's top edge in screen pixels, so with TOP|START gravity
            // the popup's top-left corner sits at the screen's left edge, level with the parent's
            // top; e.g. a parent at y 240 puts the popup at (0, 240).
            showAtLocation(parentView, Gravity.TOP|Gravity.START, 0, position[1]);//显示
        } else {
            this.dismiss();
        }
    }

    //---监听接口
    private OnImageDirSelected onImageDirSelected;
    public interface OnImageDirSelected{
        void selected(ImageFloderDir floder);
    }
    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
