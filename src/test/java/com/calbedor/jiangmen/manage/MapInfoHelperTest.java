/*
 * Writes small map XML files into a temporary folder and checks MapInfoHelper.getMapInfo. It reads
 * only the p points of the m element named baidu, in either letter case, and skips other maps. A
 * point without p gets an empty position, each call returns its own list, a file with no baidu map
 * gives an empty list, and truncated XML throws.
 */
package com.calbedor.jiangmen.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calbedor.persistent.MapInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapInfoHelperTest {
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();

	/**
	 * Each call creates a new file in the rule's folder, so several documents in one test never
	 * overwrite each other; JUnit deletes the folder after the test.
	 */
	private String write(String _xml) throws Exception {
		File file = m_oFolder.newFile();
		Files.write(file.toPath(), _xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void onlyThePointsOfTheBaiduMapAreRead() throws Exception {
		// The google map comes first in this file, so its point g must be skipped for the count to
		// be 2 and the first point to be 1.
		String sPath = write("<ms><m n=\"google\"><p n=\"g\" p=\"1,2\" t=\"G\"/></m>\n"
				+ "<m n=\"BAIDU\">\n<p n=\"1\" p=\"22.5,113.0\" t=\"市政府\"/>\n<p t=\"无坐标\"/>\n</m></ms>");
		List points = MapInfoHelper.getMapInfo(null, sPath);
		assertEquals(2, points.size());
		MapInfo first = (MapInfo) points.get(0);
		assertEquals("1", first.getMapName());
		assertEquals("22.5,113.0", first.getMapPosition());
		assertEquals("市政府", first.getTitle());
		// The second point has only a t attribute; its position is expected as an empty string,
		// not null.
		assertEquals("", ((MapInfo) points.get(1)).getMapPosition());
		// 另一个地图文件给出它自己的点，前一次读到的点不再出现
		List others = MapInfoHelper.getMapInfo(null, write("<ms><m n=\"baidu\"><p n=\"7\" p=\"22.6,113.1\" t=\"茶山\"/></m></ms>"));
		assertEquals(1, others.size());
		assertEquals("茶山", ((MapInfo) others.get(0)).getTitle());
		// Still 2 after the second read, so the second call neither cleared nor refilled the first
		// list.
		assertEquals(2, points.size());
	}

	@Test
	public void aFileWithoutBaiduMapGivesNoPointsAndABrokenFileFails() throws Exception {
		assertEquals(0, MapInfoHelper.getMapInfo(null, write("<ms><m n=\"google\"><p n=\"1\"/></m></ms>")).size());
		assertThrows(Exception.class, () -> MapInfoHelper.getMapInfo(null, write("<ms><m n=\"baidu\">")));
	}
}
