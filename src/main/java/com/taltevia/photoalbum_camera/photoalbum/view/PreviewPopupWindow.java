/*
 * Builds a full-screen pager that previews a list of image files, one page per path. initView sets
 * the "1/N" position label. initViewData decodes every file up front, scaled to the screen, into a
 * page view, keeps each bitmap, and hands the pages to the adapter. initListener updates the label
 * as the page changes. Each page has a check mark that starts checked and reports toggles through
 * OnImageSelectedStatus, and dismissing the popup recycles every kept bitmap.
 */
package com.taltevia.photoalbum_camera.photoalbum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.taltevia.photoalbum_camera.base.BaseIViewPopupwindow;
import com.taltevia.photoalbum_camera.photoalbum.adapter.PhotoPreviewAdapter;
import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description   大图预览弹出框，预先加载选中的图片，然后进行预览
 */
public class PreviewPopupWindow extends BaseIViewPopupwindow implements PopupWindow.OnDismissListener{

    ViewPager mViewPager;
    /**
     * Same order as mImgPath, one inflated page per path.
     */
    List<View> mViews;
    PhotoPreviewAdapter mAdapter;
    List<String> mImgPath;//传入的图片路径
    TextView mTvListTag;//当前的图片位置标志
    /**
     * Kept only so onDismiss can recycle them; set to null after dismissal.
     */
    List<Bitmap> mBitmaps;//预加载的Bitmap

    public PreviewPopupWindow(Context context,List<String> path) {
        super(context);
        this.mImgPath = path;
        setContentView("mixsdk_popwin_big_preview");

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void initView() {
        mViewPager = (ViewPager) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_viewpager");
        mTvListTag = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_bigimg_list_tag");
        // An empty path list still shows "1/0".
        mTvListTag.setText(new StringBuffer().append("1/").append(mImgPath.size()));
    }

    @Override
    public void initViewData() {
        mViews = new ArrayList<>();
        mBitmaps =new ArrayList<>();
        for (final String path : mImgPath) {
            View view = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_view_big_img");
            final ListImageView imageView = (ListImageView) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_big_imageview");
            //--选择标志
            final ListImageView selectStatus = (ListImageView) ReflectResource.getInstance(mContext).getWidgetView(view, "mixsdk_iv_img_select");
            // Tag 1 means checked and 0 means unchecked; every page starts checked.
            selectStatus.setTag(1);
            selectStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking reports unselected as true and checking again reports false; e.g.
                    // two taps on one page send (path, true) then (path, false).
                    if (1 == (int) selectStatus.getTag()) {
                        selectStatus.setTag(0);
                        selectStatus.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_normal"));
                        if (null!=onImageSelectedStatus){
                            onImageSelectedStatus.selectedStatus(path,true);
                        }
                    }else {
                        selectStatus.setTag(1);
                        selectStatus.setImageResource(ReflectResource.getInstance(mContext).getDrawableId("mixsdk_ic_checkbox_checked"));
                        if (null!=onImageSelectedStatus){
                            onImageSelectedStatus.selectedStatus(path,false);
                        }
                    }
                }
            });
            //----加载处理图片
            //STEP 1
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: decodeFile allocates no pixels and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            //STEP 2
            //-- 获得到屏幕的宽和高
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            //--计算宽高的缩放比例
            // inSampleSize 1 keeps full size; e.g. a 4000 by 3000 image on a 1080-wide screen
            // gives 4000/1080 = 3, decoding to about 1333 by 1000.
            options.inSampleSize = calculateInSampleSize(options, width, height);
            //STEP 3
            options.inJustDecodeBounds = false;
            // Null if the file cannot be decoded; the null is still kept and shown, and onDismiss
            // skips it.
            Bitmap bitmap = BitmapFactory.decodeFile(path,options);
            //--添加大图预览
            mBitmaps.add(bitmap);
            imageView.setImageBitmap(bitmap);
            mViews.add(view);
        }

        mAdapter =new PhotoPreviewAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        // Page 0 matches the "1/N" label set in initView.
        mViewPager.setCurrentItem(0);

    }

    @Override
    public void initListener() {

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based; e.g. the third of five pages gives "3/5".
                mTvListTag.setText(new StringBuffer().append(position+1).append("/").append(mImgPath.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        //关闭时回收所有Bitmap占用的内存
        if (null!=mBitmaps){
            // Skips entries from failed decodes, which are null, and any bitmap already recycled.
            for (Bitmap bitmap : mBitmaps) {
                if (null!=bitmap && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        if (null!=mBitmaps){
            mBitmaps.clear();
            // Once this is null, a later onDismiss skips both blocks.
            mBitmaps=null;
        }
        // Only a request for the runtime to collect garbage, which it may ignore.
        System.gc();
    }

    /**
     * @param options
     * 实际图像的宽高
     * @param reqWidth
     * 需要显示的图片的宽
     * @param reqHeight
     * 需要显示的图片的高
     * @return
     * 图片的缩放比例
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                                    int reqHeight) {
        //---源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        // The method only samples down: a picture within both limits keeps 1.
        int inSampleSize = 1;

        // The ratio comes from the longer side alone, with integer division; e.g. a 3000 by 4000
        // portrait on a 1080 by 1920 screen gives 4000 / 1920 = 2. If the longer side is within
        // its limit but the other side exceeds its own, the quotient is 0, which BitmapFactory
        // treats as 1.
        if (width > reqWidth || height > reqHeight) {
            //按宽和高中较大的一边计算比率
            if (width > height) {
                inSampleSize = width / reqWidth;
            }else {
                inSampleSize = height / reqHeight;
            }

        }
        return inSampleSize;
    }

    //---监听接口
    private OnImageSelectedStatus onImageSelectedStatus;

    public interface OnImageSelectedStatus {
        /**
         * unselected is true when the page's check mark was just cleared and false when it was set
         * again.
         */
        void selectedStatus(String path,boolean unselected);
    }

    public void setOnImageSelectedStatus(OnImageSelectedStatus onImageSelectedStatus) {
        this.onImageSelectedStatus = onImageSelectedStatus;
    }
}
