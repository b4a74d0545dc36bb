/*
 * Loads bitmaps for views by URL. It checks a soft-reference memory cache first, then a file on
 * local storage, then the network, and hands late results to an ImageCallback on the thread that
 * made the request. Each step also tries the URL returned by Tool.getOrginalURrl when the given
 * one fails. Downloads are written to the local path for the URL and channel and then decoded from
 * that file, so later requests find them locally. A second family of methods keeps images only in
 * memory and decodes them straight from the network stream.
 */
package com.calbedor.jiangmen.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader
{

    private String                                 TAG        = "AsyncImageLoader";

    /**
     * Background threads write to it while the UI thread reads, so every access is synchronized.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap( new HashMap<String, SoftReference<Bitmap>>() );

    private Context                                m_oContext;
    
    public AsyncImageLoader(Context context) {
        m_oContext = context;
    }
    
    /**
     * 主动缓存图片上的功能，供给从SD卡读出图片时使用
     * @param _sImageUrl
     * @param _nChannelId
     */
    public void cacheImage(final String _sImageUrl, final int _nChannelId) {
        // An empty URL is ignored rather than cached or downloaded.
        if ( StringHelper.isEmpty( _sImageUrl ) )  
        	return;
        // 先尝试从内存或本地加载
        Bitmap bitmap = loadImage( _sImageUrl, _nChannelId );
        if ( bitmap != null )
        {
            // When the bitmap was already in memory, this just stores a fresh soft reference under
            // the same key.
            imageCache.put( _sImageUrl, new SoftReference<Bitmap>( bitmap ) );
        } else {
            // 最后尝试网络加载
        	new Thread(){
                // No callback is given: the download only fills the cache and the local file for
                // later loads, and a failed download leaves no entry.
                public void run() {
                	Bitmap bitmap = downLoadImage(_sImageUrl, _nChannelId);
                	if(bitmap != null){
                		imageCache.put(_sImageUrl, new SoftReference<Bitmap>(bitmap));    
                	}
                }
            }.start();
        }
    }

    /**
     * 尝试从本地加载图片，并放入缓存中
     * 
     * @param _imageUrl
     * @param _channelId
     * @return
     */
    private Bitmap getBitmapFromLocal(final String _imageUrl, final int _channelId)
    {
        String sLocalFile = FilePathHelper.getLocalPath( _imageUrl, _channelId, m_oContext );
        if ( FileHelper.fileExists( sLocalFile ) )
        {
            Bitmap bitmap = BitmapFactory.decodeFile( sLocalFile );
            if ( bitmap != null )
            {
                // The bitmap is cached under the URL passed in, which loadImage may set to the
                // original URL rather than the caller's.
                imageCache.put( _imageUrl, new SoftReference<Bitmap>( bitmap ) );
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 尝试从内存加载图片
     * 
     * @param _imageUrl
     * @return
     */
    private Bitmap getBitmapFromReference( String _imageUrl )
    {
        if ( imageCache.containsKey( _imageUrl ) )
        {
            SoftReference<Bitmap> softReference = imageCache.get( _imageUrl );
            // The garbage collector may clear soft references under memory pressure; a cleared
            // entry counts as a miss but stays in the map.
            Bitmap bitmap = softReference.get();
            if ( bitmap != null )
            {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 加载图片
     * 
     * @param _imageUrl
     * @param _channelId
     * @param imageView
     * @param imageCallback
     * @return
     */
    public Bitmap loadBitmap( final String _imageUrl, final int _channelId, final View imageView, final ImageCallback imageCallback )
    {
        // The tag is set before the early return, so a callback can tell whether this view still
        // wants this URL.
        imageView.setTag( _imageUrl );
        if ( StringHelper.isEmpty( _imageUrl ) )
            return null;
        // Memory and local storage are checked on the calling thread; a hit returns the bitmap at
        // once, and no callback is made.
        Bitmap bitmap = loadImage( _imageUrl, _channelId );
        if ( bitmap != null )
        {
            return bitmap;
        }
        // A Handler built without arguments binds to the calling thread's Looper. This method must
        // therefore run on a Looper thread such as the UI thread, which is also where the callback
        // runs.
        final Handler handler = new Handler()
        {
            public void handleMessage( Message message )
            {
                imageCallback.imageLoaded( ( Bitmap ) message.obj, imageView, _imageUrl );
            }
        };

        // 最后尝试网络加载
        new Thread()
        {
            public void run()
            {
                Bitmap bitmap = downLoadImage( _imageUrl, _channelId );
                if ( bitmap != null )
                {
                    imageCache.put( _imageUrl, new SoftReference<Bitmap>( bitmap ) );
                }
                // The message is sent even when the download failed, so the callback then receives
                // a null bitmap.
                Message message = handler.obtainMessage( 0, bitmap );
                handler.sendMessage( message );
            }
        }.start();
        return null;
    }
    
    /**
     * 从内存或本地加载图片
     * @param _imageUrl
     * @param _channelId
     * @return
     */
    private Bitmap loadImage( String _imageUrl, final int _channelId )
    {
        Bitmap bitmapInMem = loadImageFromCache( _imageUrl );
        if ( bitmapInMem == null )
        {
            // 再尝试本地加载
            Bitmap bitmap = getBitmapFromLocal( _imageUrl, _channelId );
            // Lookup order for a URL U with original form O: memory U, memory O (if O differs from
            // U), file U, file O.
            if ( bitmap == null )
            {
                String originUrl = Tool.getOrginalURrl( _imageUrl );
                bitmap = getBitmapFromLocal( originUrl, _channelId );
            }
            return bitmap;
        }
        return bitmapInMem;
    }

    /**
     * 从缓存加载图片
     * @param _imageUrl
     * @return
     */
    private Bitmap loadImageFromCache( String _imageUrl )
    {
        // 先按原地址查找，找不到再按原始图片地址查找
        Bitmap bitmap = getBitmapFromReference( _imageUrl );
        if ( bitmap == null )
        {
            String originUrl = Tool.getOrginalURrl( _imageUrl );
            // Skipping equal URLs avoids looking up the same key twice.
            if ( !_imageUrl.equals( originUrl ) )
                bitmap = getBitmapFromReference( originUrl );
        }
        return bitmap;
    }

    /**
     * 下载网络图片
     * 
     * @param _imageUrl
     * @param _channelId
     * @return
     */
    private Bitmap downLoadImage( String _imageUrl, int _channelId )
    {
        Bitmap bitmap = null;
        try
        {
            // Exceptions from the first attempt are discarded so that the original URL can still
            // be tried.
            bitmap = loadImageFromURL( _imageUrl, _channelId );
        }
        catch ( Exception e )
        {
        }

        if ( bitmap == null )
        {
            // 改成多示例图片的加载方式，如果失败可以加载下原始图片
            String originUrl = Tool.getOrginalURrl( _imageUrl );
            // When the original URL equals the given one, there is nothing else to try.
            if ( originUrl.equals( _imageUrl ) )
            {
                return null;
            }
            try
            {
                bitmap = loadImageFromURL( originUrl, _channelId );
            }
            catch ( Exception e )
            {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * 加载网络图片，先保存到本地文件，再从本地文件解码
     * 
     * @param _imageUrl
     * @param _channelId
     * @return
     * @throws Exception
     */
    public Bitmap loadImageFromURL( String _imageUrl, int _channelId ) throws Exception
    {
        Bitmap bitmap = null;
        String srcFile = FilePathHelper.getLocalPath( _imageUrl, _channelId, m_oContext );
        // Returns null without reading the local file when the offline setting is on or the
        // network check fails.
        if ( !SysSettingHelper.isOffline( m_oContext ) && Tool.checkNetWork( m_oContext ) )
        // 先尝试从网络读取数据
        {
            boolean bResult = HttpClient.post( _imageUrl, srcFile );
            // The file is decoded only after HttpClient.post reports success.
            if ( bResult )
            {
                bitmap = BitmapFactory.decodeFile( srcFile );
            }
        }
        return bitmap;
    }

    /**
     * 加载网络图片， 这个不走缓存机制
     * 
     * @param url
     * @return
     */
    public Bitmap loadImageFromUrl( String url )
    {
        Bitmap bitmap = null;
        InputStream oStream = null;
        // A URL or IO failure leaves the stream null and decodeStream is still called; the stream
        // is closed after decoding.
        if ( !SysSettingHelper.isOffline( m_oContext ) && Tool.checkNetWork( m_oContext ) )
        {
            try
            {
                URL oUrl = new URL( url );
                oStream = ( InputStream ) oUrl.getContent();
            }
            catch ( MalformedURLException e1 )
            {
                e1.printStackTrace();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream( oStream );
            try
            {
                if ( oStream != null )
                    oStream.close();
            }
            catch ( IOException e )
            {
            }
        }
        return bitmap;
    }
    
    /**
     * 加载微博列表图片
     */
    public Bitmap loadBitmap4WeiboList(final String imageUrl, final int channelId, final View imageView, final ImageCallback imageCallback ) {
    	Bitmap bitmap = null;
        if ( StringHelper.isEmpty( imageUrl ) )
            return null;
        else
        {
        	// 增加生成小图片的功能
        	String sUrl = imageUrl;
        	// Example: for x/photo.jpg the small-image URL becomes x/photo_small.jpg and goes
        	// through the persisting loader; a URL without a dot goes unchanged to the memory-only
        	// loader.
        	int nEnd = sUrl.lastIndexOf( "." );
        	if ( nEnd > -1 ) 
        	{
        		String sBase = sUrl.substring( 0, nEnd );
        		String sExtension = sUrl.substring( nEnd );
        		sUrl = sBase + "_small" + sExtension;
        		bitmap = loadBitmap( sUrl, channelId, imageView, imageCallback );
        	} else {
        		bitmap = loadBitmap( sUrl, imageView, imageCallback );
        	}
        }
        return bitmap;
    }

  
    /**
     * 加载网络图片，只缓存在内存中，不持久化本地
     * @param imageUrl
     * @param imageView
     * @param imageCallback
     * @return
     */
    public Bitmap loadBitmap( final String imageUrl,  final View imageView, final ImageCallback imageCallback )
    {
        imageView.setTag( imageUrl );
        // Unlike the persisting loadBitmap, this checks only memory: no local files and no
        // original URL.
        if ( imageCache.containsKey( imageUrl ) )
        {
            SoftReference<Bitmap> softReference = imageCache.get( imageUrl );
            Bitmap bitmap = softReference.get();
            if ( bitmap != null )
            {
                return bitmap;
            }
        }
        final Handler handler = new Handler()
        {
            public void handleMessage( Message message )
            {
                imageCallback.imageLoaded( ( Bitmap ) message.obj, imageView, imageUrl );
            }
        };

        // 最后尝试网络加载
        new Thread()
        {
            public void run()
            {
                Bitmap bitmap = loadImageFromUrl( imageUrl );
                // The entry is stored even when loading failed; its null bitmap reads as a miss on
                // the next lookup.
                imageCache.put( imageUrl, new SoftReference<Bitmap>( bitmap ) );
                Message message = handler.obtainMessage( 0, bitmap );
                handler.sendMessage( message );
            }
        }.start();
        return null;
    }

}
