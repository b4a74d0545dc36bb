/*
 * Shows a document's image attachments in a Gallery, starting at the "position" extra. A worker
 * thread fetches the document detail through DocumentService and keeps only the appendices whose
 * URL DocumentDetailActivity.isImage accepts. It posts that list to m_oHandler, which runs on the
 * main thread, installs a fresh ImageAdapter and selects the start item. Selecting an item updates
 * the counter and the description. Each cell shows a placeholder until AsyncImageLoader supplies
 * the bitmap, either at once as loadBitmap's return value or later through the callback.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.jiangmen.asyncimage.AsyncImageLoader;
import com.calbedor.jiangmen.asyncimage.ImageCallback;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.service.DocumentService;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：逐张显示文档的图片附件，从 position 开始
 */
public class ImageGalleryActivity extends Activity {
	private int m_nChannelId;
	private int m_nDocId;
	private String m_sDocUrl;
	private int m_nPosition;

	/**
	 * Empty until the worker delivers its result; the list is then replaced as a whole rather than
	 * added to.
	 */
	private List m_oImages = new ArrayList();
	private Gallery m_oGallery;
	private TextView m_oImgSum;
	private TextView m_oImageDesc;
	private AsyncImageLoader m_oImageLoader;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the gallery may be touched.
	 */
	private Handler m_oHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_oImages = (List) msg.obj;
			m_oGallery.setAdapter(new ImageAdapter());
			if (m_oImages.size() > 0) {
				// The start position is clamped to the last index, so position 5 with 3 images
				// selects index 2; with an empty list no selection is made.
				m_oGallery.setSelection(Math.min(m_nPosition, m_oImages.size() - 1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_imageswitcher);
		ActivityManager.getInstance().addActivity(this);

		Bundle bundle = getIntent().getExtras();
		m_nChannelId = bundle.getInt("channelid");
		m_nDocId = bundle.getInt("docid");
		m_sDocUrl = bundle.getString("docurl");
		m_nPosition = bundle.getInt("position");

		m_oImageLoader = new AsyncImageLoader(this);
		m_oImgSum = (TextView) findViewById(R.id.imgsum);
		m_oImageDesc = (TextView) findViewById(R.id.image_desc);
		m_oGallery = (Gallery) findViewById(R.id.image_wall_gallery);
		m_oGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Appendix appendix = (Appendix) m_oImages.get(position);
				// The counter is one-based: position 0 of 4 shows "1/4".
				m_oImgSum.setText((position + 1) + "/" + m_oImages.size());
				m_oImageDesc.setText(appendix.getDesc());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new Thread() {
			@Override
			public void run() {
				// Starts empty, so if the fetch throws or finds nothing, an empty list is still
				// posted and the gallery gets an empty adapter.
				List images = new ArrayList();
				try {
					DetailDocument detailDoc = new DocumentService(getApplicationContext())
							.getDetailDocument(m_nChannelId, m_nDocId, m_sDocUrl, false);
					if (detailDoc != null && detailDoc.getAppendix() != null) {
						List appendixList = detailDoc.getAppendix();
						for (int i = 0; i < appendixList.size(); i++) {
							Appendix appendix = (Appendix) appendixList.get(i);
							// Non-image attachments are dropped, so gallery positions count images
							// only, not all appendices.
							if (DocumentDetailActivity.isImage(appendix.getURL())) {
								images.add(appendix);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list travels as the message's obj; obtainMessage takes a message from the
				// pool.
				m_oHandler.sendMessage(m_oHandler.obtainMessage(0, images));
			}
		}.start();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_oImages.size();
		}

		@Override
		public Object getItem(int position) {
			return m_oImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; a new one fills the cell and is scaled with FIT_CENTER.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ImageGalleryActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// The placeholder is set first, so a recycled view does not keep showing its previous
			// image while the new one loads.
			imageView.setImageResource(R.drawable.piclist_default);
			String sUrl = ((Appendix) m_oImages.get(position)).getURL();
			Bitmap bitmap = m_oImageLoader.loadBitmap(sUrl, m_nChannelId, imageView, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, View view, String imageUrl) {
					// The bitmap is applied only if the view's tag still equals this URL, so a
					// view reused for another position is not given a stale image.
					if (imageBitmap != null && imageUrl.equals(view.getTag())) {
						((ImageView) view).setImageBitmap(imageBitmap);
					}
				}
			});
			// A non-null return means the bitmap was already available and is shown immediately,
			// without waiting for the callback.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return imageView;
		}
	}
}
