/*
 * Shows a "more" menu whose rows pair each entry of the list_more string array with a fixed icon,
 * and sends each tapped row to a Tool helper or to an SMS share screen according to its position.
 * The adapter reads the activity's m_list and m_icons arrays directly, so both are filled in
 * onCreate before the adapter is attached. The order of the string array, the icon array and the
 * click switch has to stay aligned. The activity also registers itself with ActivityManager when
 * it is created.
 */
package com.calbedor.jiangmen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.util.AppConstants;
import com.calbedor.util.Tool;

public class MoreActivity extends BaseActivity {
	private String[] m_list;
	private int[] m_icons;
	private int m_nClearCacheDataMode = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_more);
        
        m_list = getResources().getStringArray(R.array.list_more);
        // Holds five icons in row order, so the string array may have at most five entries; a
        // sixth row would index past the end of this array in getView.
        m_icons = new int[]{
        		R.drawable.setting_icon
        		,R.drawable.clear_icon
        		,R.drawable.about_icon
        		,R.drawable.share_icon
        		,R.drawable.exit_icon
        };

        ListView lv = (ListView)this.findViewById(R.id.list);
        lv.setAdapter(new MyAdapter(this));
        lv.setOnItemClickListener(this.onItemClickListener);
        
        ActivityManager.getInstance().addActivity(this);
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position is the row index, so 0 to 4 follow the resource order; any other position
			// does nothing.
			switch(position){
			case 0: //设置
				Tool.setting(MoreActivity.this);
				break;
				
			case 1://清除缓存
				Tool.clearCacheData(MoreActivity.this);
				break;
			
			case 2://关于
				Tool.showAbout(MoreActivity.this);				
				break;
				
			case 3://分享
				try{
		        	String apkurl = ServerConfigInfoHelper.getConfigInfo(MoreActivity.this,AppConstants.APKURL);
					// A missing APK address becomes an empty SMS body rather than a null extra.
					if (apkurl == null) {
						apkurl = "";
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", apkurl);
					// This MIME type targets the messaging app; if no app handles it, the
					// exception from startActivity is caught below and only printed.
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
		    	}catch(Exception ex){
		    		ex.printStackTrace();
		    	}
				break;
				
			case 4://退出
				Tool.exit(MoreActivity.this);
				break;
			
			default:
				break;
			}
			
		}
    };
    
    private class MyAdapter extends BaseAdapter {
    	private Context mContext;
    	 
    	public MyAdapter(Context _context){
    		mContext = _context;
    	}
    	 
	    @Override
		public int getCount() {
			// Row count follows the string array, not the icon array.
			return m_list.length;
		}
	
	
		@Override
		public Object getItem(int position) {
			return m_list[position];
		}
	
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_more, parent, false);
			ImageView iv = (ImageView)view.findViewById(R.id.more_item_icon);
			TextView tv = (TextView)view.findViewById(R.id.more_item_name);
			iv.setImageResource(m_icons[position]);
			tv.setText(m_list[position]);
			return view;
		}
    }
}
