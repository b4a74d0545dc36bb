/*
 * Feeds a rotating banner of documents. Each item shows a document's large-size image scaled to
 * the screen width, and the title is written into a text view owned by the hosting activity. The
 * constructor asks the image loader to warm its cache for every Document in the list, so later
 * getView calls often get a bitmap synchronously; otherwise the loader delivers it later through
 * the inner callback. The context must be a ListBaseActivity, because getView and the click
 * handler call into it to move the position indicator and open the detail page.
 */
package com.calbedor.jiangmen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.jiangmen.ListBaseActivity;
import com.calbedor.jiangmen.R;
import com.calbedor.jiangmen.asyncimage.AsyncImageLoader;
import com.calbedor.jiangmen.asyncimage.ImageCallback;
import com.calbedor.persistent.Document;
import com.calbedor.util.AppConstants;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

import java.util.List;

/**
 * 图片切换适配器，完成图片的加载
 */
public class ImageSwitcherAdapter extends BaseAdapter
{
    protected List _docList;
    protected int  positon = 0;
    protected AsyncImageLoader    asyncImageLoader;
    protected int channelId;
    protected Context context;
    public ImageSwitcherAdapter( List _docList, Context context, int _currChannelId )
    {
        this.channelId = _currChannelId;
        this._docList = _docList;
        this.context = context;
        // 加载轮转图的缓存
        asyncImageLoader = new AsyncImageLoader( context );
        // Runs after the loader is created because the warm-up calls cacheImage on it; list
        // elements that are not Documents are skipped.
        loadImages();
    }
    
    /**
     * 预先加载轮转图中的全部图片并放入缓存
     */
    private void loadImages() {
        for ( int i = 0; i < _docList.size(); i++ ) 
        {
            Object obj = _docList.get( i );
            if ( obj instanceof Document ) 
            {
                Document document = ( Document ) obj;
                String sImageUrl = Tool.getSpecialImageUrl( document.getIcon(), AppConstants.SIZE_TOP_BIG);
                asyncImageLoader.cacheImage( sImageUrl, channelId );
            }
        }
    }

    @Override
    public int getCount()
    {
        return _docList.size();
    }

    @Override
    public Object getItem( int position )
    {
        // Wraps the position around the list size: with 3 documents, position 4 returns index 1.
        // getView and onClickListener use the position directly, without wrapping.
        return _docList.get( position % _docList.size() );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    { 
    	// A row is filled only when it is freshly inflated; a recycled view that is passed in is
    	// returned unchanged.
    	if ( convertView == null ) 
        {
    		convertView = LayoutInflater.from( context ).inflate( R.layout.top_image_text, null );
    		Document document = ( Document ) _docList.get( position );
    		// The title view is found on the activity, not on the row, so it shows the title of
    		// the most recently inflated item.
    		TextView tetView = ( TextView ) ( ( ListBaseActivity ) context ).findViewById( R.id.top_text );
    		tetView.setText( document.getTitle() );
    		ImageView iamgeView = ( ImageView ) convertView.findViewById( R.id.top_image );
    		DisplayMetrics dm = new DisplayMetrics();
			( ( Activity ) context ).getWindowManager().getDefaultDisplay().getMetrics( dm );
			int nNewWidth = dm.widthPixels;
			// The height is two thirds of the screen width: a 1080-pixel-wide screen gives 720.
			// The same size goes to the callback, so images that arrive late are scaled the same
			// way.
			int nNewHeight = 2 * nNewWidth / 3;
			ViewGroup.LayoutParams params = iamgeView.getLayoutParams();
			params.width = nNewWidth;
			params.height = nNewHeight;
			iamgeView.setLayoutParams( params );
			iamgeView.setScaleType( ImageView.ScaleType.FIT_START );
    		// The placeholder stays visible until a bitmap is set.
    		iamgeView.setImageResource( R.drawable.imageswitcher_default );
    		String sImageUrl = document.getIcon();
    		sImageUrl = Tool.getSpecialImageUrl( sImageUrl, AppConstants.SIZE_TOP_BIG );
    		if ( !StringHelper.isEmpty( sImageUrl ) ) 
    		{
    			// A non-null result came from memory or a local file. Null means a download was
    			// started, and MyImageCallback will set the image when it arrives.
    			Bitmap productImageSrc = asyncImageLoader.loadBitmap( sImageUrl, channelId, iamgeView, new MyImageCallback( nNewWidth, nNewHeight ) );
    			if ( productImageSrc != null ) 
    			{
    				productImageSrc = Tool.getScaleBitmap( productImageSrc, nNewWidth, nNewHeight );
    				iamgeView.setImageBitmap( productImageSrc );
    			}    			
    		}
    		( ( ListBaseActivity ) context ).changePointView( position % _docList.size() );
        }
        return convertView;
    }
    
    /**
     * 处理图片加载的处理接口
     */
    private class MyImageCallback implements ImageCallback
    { 
    	private int width;
    	private int height;
		@Override
		public void imageLoaded(Bitmap imageBitmap, View imageView, String imageUrl) 
		{	 
			// loadBitmap tags the view with the URL it asked for; this check drops an image once
			// the view has since been tagged with another URL.
			if ( imageBitmap != null && imageUrl.equals(imageView.getTag().toString() ) ) 
			{
				Bitmap scaleBitmap = Tool.getScaleBitmap( imageBitmap, width, height );
				((ImageView) imageView).setImageBitmap( scaleBitmap );
			}
		}
		
		/**
		 * 构造函数
		 * @param _width
		 * @param _height
		 */
		public MyImageCallback( int _width, int _height ) 
		{
			width = _width;
			height = _height;
		}
    	
    }
    
    /**
     * 点击事件处理函数
     * @param itemPosition   被点击项在轮转图中的位置
     */
    public void onClickListener( int itemPosition ) 
    { 
        
        // The item position is used as a direct list index, so it must be below the list size.
        Document currDoc = (Document) _docList.get(itemPosition);
        ( ( ListBaseActivity ) context ).openDocDetailPage( currDoc );
    }
    

}
