package com.calbedor.jiangmen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the map tab of WCMMapActivity: no map SDK can be had here, so a plain TextView
 * (R.id.mapview) takes the map's place and shows the point's title and position with the marker
 * drawable.
 */
public class BaiduMapsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumaps_layout);
		ActivityManager.getInstance().addActivity(this);

		// Extras must be present. A missing latitude or longitude reads as 0.0.
		Bundle bundle = getIntent().getExtras();
		String sTitle = bundle.getString("title");
		double dLatitude = bundle.getDouble("latitude");
		double dLongitude = bundle.getDouble("longitude");

		TextView mapView = (TextView) findViewById(R.id.mapview);
		// The marker drawable sits above the text.
		mapView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.marker, 0, 0);
		// Example: "Park\n22.5,113.1" for title "Park" at 22.5, 113.1.
		mapView.setText(sTitle + "\n" + dLatitude + "," + dLongitude);
	}
}
