/*
 * Shows a stock quote and a price chart for the channel passed in the launching intent. Background
 * threads download the quote text and the chart image into the channel's local folder, then report
 * results to the main-thread handler through message codes 0 to 4. The handler fills the quote
 * fields from the shared Stock instance or scales and shows the chart, then swaps the loading
 * views for the data views. Picking a chart radio button or pressing refresh re-fetches both the
 * quote and the chosen chart.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.jiangmen.imagezoom.ImageViewZoomActivity;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Stock;
import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.view.CMyTextView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The launching intent must carry extras, or getExtras() returns null and onCreate throws; a
 * missing "ChannelId" key reads as 0.
 */
public class StockActivity extends Activity {

	// 获取窗口的宽和高
	private int m_nWidth = 0;
	private int m_nHeight = 0;

	private Channel m_oChannel = null;
	private int m_nChannelId = 0;

	private String stockCode = "";

	private LinearLayout stockData = null;
	private RelativeLayout loadingLayout = null;

	private ImageView refresh = null;
	private ProgressBar mProgressbar = null;
	private RadioButton minKBtn = null;
	
	/**
	 * Id of the radio button whose chart was last requested; 0 means none, so the next click
	 * always downloads.
	 */
	private int preClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_layout);
		
		// View lookup must come first, because setOnclickListener attaches to refresh and the last
		// step clicks minKBtn.
		findViewsById();

		getWidthAndHeight();

		setOnclickListener();

		// 获取参数
		Intent intent = getIntent();
		m_nChannelId = intent.getExtras().getInt("ChannelId");

		// 根据频道ID获取此频道名称、id、父频道id等信息
		initChannelInfo(m_nChannelId);

		// 从网址上获取股票信息
		new DownloadStockInfo().start();

		//默认下载分时图
		minKBtn.performClick();
	}

	/**
	 * 获取窗口宽高度
	 */
	private void getWidthAndHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m_nWidth = wm.getDefaultDisplay().getWidth();
		m_nHeight = wm.getDefaultDisplay().getHeight();
	}

	private void findViewsById() {
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		stockData = (LinearLayout) findViewById(R.id.stock_data);
		refresh = (ImageView) findViewById(R.id.refresh);
		mProgressbar = (ProgressBar) findViewById(R.id.top_progressbar);

		// Starts in the loading state; the views switch to data only when the handler processes a
		// message.
		loadingLayout.setVisibility(View.VISIBLE);
		stockData.setVisibility(View.GONE);
		
		minKBtn = (RadioButton) findViewById(R.id.min_k);

		showLoading();
	}

	/**
	 * 设置“返回键”和“刷新键” 的操作
	 */
	private void setOnclickListener() {
		ImageButton returnBtn = (ImageButton) findViewById(R.id.doc_detail_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Resetting preClick before performClick defeats the repeat-click check, so the minute
		// chart is fetched again even if it is already selected.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				new DownloadStockInfo().start();
				preClick = 0;
				minKBtn.performClick();
			}
		});
	}

	/**
	 * Public and taking a View, as Android's android:onClick layout attribute requires; clicking
	 * the already selected button does nothing.
	 */
	public void onRadioButtonClicked(View v) {
		RadioButton radio = (RadioButton) v;
		if(radio.getId() != preClick){
			preClick = radio.getId();
			new DownloadStockInfo().start();
			showLoading();
			switch (radio.getId()) {
			case R.id.min_k:
				// Each chart type is saved under its own file name, so switching types does not
				// overwrite another type's cached image.
				new DownloadKLines(stockCode + "_min.png",
						"http://image.sinajs.cn/newchart/min/n/" + stockCode
								+ ".gif").start();
				break;
			case R.id.dailay_k:
				new DownloadKLines(stockCode + "_daily.png",
						"http://image.sinajs.cn/newchart/daily/n/" + stockCode
								+ ".gif").start();
				break;
			case R.id.weekly_k:
				new DownloadKLines(stockCode + "_weekly.png",
						"http://image.sinajs.cn/newchart/weekly/n/" + stockCode
								+ ".gif").start();
				break;
			case R.id.monthly_k:
				new DownloadKLines(stockCode + "_monthly.png",
						"http://image.sinajs.cn/newchart/monthly/n/" + stockCode
								+ ".gif").start();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 获取频道信息
	 * 
	 * @param channelId
	 */
	private void initChannelInfo(int channelId) {
		ChannelService channelService = new ChannelService(
				getApplicationContext());
		// Any failure, including a null channel from findById, is caught here and leaves the
		// header title unchanged.
		try {
			m_oChannel = channelService.findById(channelId);

			// 设置标题
			CMyTextView headTitle = (CMyTextView) findViewById(R.id.doc_detail_channel_name);

			// 设置标题属性
			int maxlength = headTitle.getMaxLength();
			String sName = m_oChannel.getName();
			headTitle.setText(CMyTextView.filterString(sName, maxlength));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载股票信息和各K线图后的UI通知更新
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateStockInfo4UI();
				break;
			case 1:
				// Code 1 means the quote file was downloaded but initStock rejected it; code 2
				// means no file was produced or an exception was thrown.
				Toast.makeText(StockActivity.this,"", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(StockActivity.this,"", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Code 3 carries the saved chart path in msg.obj; a file that does not decode is
				// handed on to code 4.
				String file = msg.obj.toString();
				ImageView image = (ImageView) findViewById(R.id.min_chart);
				Bitmap bm = BitmapFactory.decodeFile(file);
				if (bm == null) {
					handler.sendEmptyMessage(4);
					break;
				}
				int imageWidth = m_nWidth;
				// Fills the screen width and keeps a 300:545 height-to-width ratio, capped at the
				// screen height; for example a width of 1090 gives a height of 600.
				int imageHeight = (imageWidth * 300 / 545);
				if (imageHeight > m_nHeight) {
					imageHeight = m_nHeight;
				}
				bm = Bitmap.createScaledBitmap(bm, imageWidth, imageHeight,
						false);

				// The tag holds the file path that the click listener passes on to the zoom
				// screen.
				image.setTag(file);
				image.setImageBitmap(bm);

				setImageViewOnClickListener(image,true);
				break;
			case 4:
				ImageView image2 = (ImageView) findViewById(R.id.min_chart);
				image2.setImageResource(R.drawable.piclistview_default);
				setImageViewOnClickListener(image2,false);

				Toast.makeText(StockActivity.this,"", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			// Runs after every message, including failures, so the loading indicator never stays
			// up; a bad chart file reaches here twice, once directly and once via code 4.
			showData();
		}
	};
	
	private void showData() {
		refresh.setVisibility(View.VISIBLE);
		mProgressbar.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		stockData.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		refresh.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		stockData.setVisibility(View.GONE);
	}
	
	/**
	 * Each call replaces the previous listener, so the chart opens the zoom screen only while the
	 * last loaded image decoded successfully.
	 */
	private void setImageViewOnClickListener(ImageView image,final boolean canDisplay){
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(canDisplay){
					String url = v.getTag().toString();
					Intent intent = new Intent();
					intent.setClass(StockActivity.this,
							ImageViewZoomActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imageurl", url);
					bundle.putInt("channelid", m_nChannelId);
					bundle.putInt("background", R.color.white);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(),"", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
	}
	
	/**
	 * 在下载完股票信息更新界面所有数据
	 */
	private void updateStockInfo4UI() {
		// The same Stock instance that DownloadStockInfo filled through initStock before sending
		// code 0.
		Stock stock = Stock.getInstance();

		// 获取昨日收盘价
		String sCompareTo = stock.getYesterday_close();

		// 通知界面更新数据
		setText4View(R.id.stock_name, stock.getName(), sCompareTo, false);
		setText4View(R.id.current_price, stock.getCurrent(), sCompareTo, true);
		setText4View(R.id.stock_datetime,
				stock.getDate() + " " + stock.getTime(), null, false);
		setText4View(R.id.today_open, stock.getToday_open(), sCompareTo, true);
		setText4View(R.id.yesterday_close, sCompareTo, null, false);
		setText4View(R.id.today_max, stock.getToday_max(), sCompareTo, true);
		setText4View(R.id.today_min, stock.getToday_min(), sCompareTo, true);

		String sTradeSum = stock.getTrade_sum();
		if (!StringHelper.isEmpty(sTradeSum)) {
			// Integer division by 100 drops the remainder, so "123456" shows as 1234.
			long lTradeSum = Long.parseLong(sTradeSum) / 100;
			sTradeSum = Long.toString(lTradeSum) + "\ufffd\ufffd";
		}
		setText4View(R.id.trade_sum, sTradeSum, null, false);

		String sTradeMoney = stock.getTrade_money();
		if (!StringHelper.isEmpty(sTradeMoney)) {
			// For example "12345678" becomes 1234.5678 and is shown as "1234.57".
			double dTradeMoney = Double.parseDouble(sTradeMoney) / 10000;

			DecimalFormat df = new DecimalFormat("0.00");
			sTradeMoney = df.format(dTradeMoney) + "\ufffd\ufffd";
		}
		setText4View(R.id.trade_mone, sTradeMoney, null, false);
	}

	/**
	 * An empty value skips the view entirely, so it keeps whatever text it had before; colouring
	 * applies only when isSetColor is set and a comparison value exists.
	 */
	private void setText4View(int viewId, String value, String compareTo,
			boolean isSetColor) {
		if (!StringHelper.isEmpty(value)) {
			if (viewId == R.id.current_price) {
				setText4CurrentPrice(value, compareTo);
			} else {
				TextView tv = (TextView) findViewById(viewId);
				tv.setText(value);

				if (isSetColor && !StringHelper.isEmpty(value)
						&& !StringHelper.isEmpty(compareTo)) {
					setTextColor4TextView(tv, value, compareTo);
				}
			}
		}
	}

	/**
	 * Change is measured against the comparison value; for example 10.50 against 10.00 gives 0.50
	 * and "5.00%", coloured red with the rise flag.
	 */
	private void setText4CurrentPrice(String value, String compareTo) {
		TextView curr = (TextView) findViewById(R.id.current_price);
		curr.setText(value);

		if (!StringHelper.isEmpty(compareTo)) {
			float fValue = Float.parseFloat(value);
			float fCompareTo = Float.parseFloat(compareTo);
			float fChangeValue = fValue - fCompareTo;
			float fChangePercentage = fChangeValue / fCompareTo * 100;

			TextView changeValue = (TextView) findViewById(R.id.change_value);
			TextView changePercentage = (TextView) findViewById(R.id.change_percentage);
			ImageView flag = (ImageView) findViewById(R.id.trend_flag);

			DecimalFormat df = new DecimalFormat("0.00");
			changeValue.setText(df.format(fChangeValue));
			changePercentage.setText(df.format(fChangePercentage) + "%");

			ColorStateList colors = null;
			if (fChangeValue > 0) {
				colors = getResources().getColorStateList(
						R.color.red);

				flag.setImageResource(R.drawable.rise_flag);
				flag.setVisibility(View.VISIBLE);
			} else if (fChangeValue == 0) {
				colors = getResources().getColorStateList(
						R.color.black);

				flag.setVisibility(View.GONE);
			} else {
				colors = getResources().getColorStateList(
						R.color.green);

				flag.setImageResource(R.drawable.down_flg);
				flag.setVisibility(View.VISIBLE);
			}

			if (colors != null) {
				curr.setTextColor(colors);
				changeValue.setTextColor(colors);
				changePercentage.setTextColor(colors);
			}
		}
	}

	/**
	 * Red when above the comparison value, black when equal, green when below, comparing as
	 * floats.
	 */
	private void setTextColor4TextView(TextView tv, String value,
			String compareTo) {
		float fValue = Float.parseFloat(value);
		float fCompareTo = Float.parseFloat(compareTo);

		ColorStateList colors = null;
		if (fValue > fCompareTo) {
			colors = getResources().getColorStateList(
					R.color.red);
		} else if (fValue == fCompareTo) {
			colors = getResources().getColorStateList(
					R.color.black);
		} else {
			colors = getResources().getColorStateList(
					R.color.green);
		}
		if (colors != null) {
			tv.setTextColor(colors);
		}
	}

	/**
	 * 从网址上获取股票信息
	 * 
	 */
	class DownloadStockInfo extends Thread {

		@Override
		public void run() {

			ChannelService channelService = new ChannelService(
					StockActivity.this);
			try {
				String sChannelPath = channelService
						.getLocalChannelPath(m_nChannelId);

				// Every refresh overwrites the same stockinfo.txt in the channel's local folder.
				String sLocalFile = sChannelPath + File.separator
						+ "stockinfo.txt";

				HttpClient.post("http://hq.sinajs.cn/list=" + stockCode,
						sLocalFile);
				// The existence check decides between code 0 or 1 (parse result) and code 2
				// (nothing downloaded).
				if (FileHelper.fileExists(sLocalFile)) {
					Stock stock = Stock.getInstance();
					if (stock.initStock(sLocalFile)){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 从网址上获取K线图详细信息
	 * 
	 */
	class DownloadKLines extends Thread {

		private String fileName;
		private String fileUrl;

		@Override
		public void run() {
			ChannelService channelService = new ChannelService(
					StockActivity.this);
			try {
				String sChannelPath = channelService
						.getLocalChannelPath(m_nChannelId);

				String sLocalMiniChart = sChannelPath + File.separator
						+ fileName;
				HttpClient.post(fileUrl, sLocalMiniChart);
				if (FileHelper.fileExists(sLocalMiniChart)) {
					// The local path travels in msg.obj so the handler can decode exactly the file
					// written here.
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = sLocalMiniChart;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}

		public DownloadKLines(String _fileName, String _fileUrl) {
			fileName = _fileName;
			fileUrl = _fileUrl;
		}
	}

}
