/*
 * Bean for one map marker with a name, a position string and a title, each defaulting to an empty
 * string rather than null.
 */
package com.calbedor.persistent;

/**
 * 地图标注信息，取自map.xml中p节点的n、p、t属性
 */
public class MapInfo {
	//名称
	private String m_sMapName = "";
	//坐标，"纬度,经度"
	private String m_sMapPosition = "";
	//标题
	private String m_sTitle = "";

	public String getMapName() {
		return m_sMapName;
	}

	public void setMapName(String _mapName) {
		m_sMapName = _mapName;
	}

	public String getMapPosition() {
		return m_sMapPosition;
	}

	public void setMapPosition(String _mapPosition) {
		m_sMapPosition = _mapPosition;
	}

	public String getTitle() {
		return m_sTitle;
	}

	public void setTitle(String _title) {
		m_sTitle = _title;
	}
}
