/*
 * Drives ChannelService against the AppTestCase server. loadChannelInfo downloads channels.xml
 * into the root file path and builds the channel tree, from which findById, getChildren and the
 * path methods then answer. Children written inline in channels.xml come straight from the tree. A
 * channel without them has its own channels.xml and clmt.txt downloaded into its nested folder,
 * and the list is then kept in memory. A failed first load throws, and a later call loads again.
 */
package com.calbedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbedor.jiangmen.AppTestCase;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.persistent.Channel;
import com.calbedor.util.FilePathHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** 频道树的解析与下级频道的下载 */
public class ChannelServiceTest extends AppTestCase {
	/**
	 * Joins ids with a trailing comma, e.g. "1,2,3,", so a change of order, a missing channel or
	 * an extra one all change the string.
	 */
	private static String ids(List _channels) {
		StringBuilder sb = new StringBuilder();
		for (Object channel : _channels) {
			sb.append(((Channel) channel).getId()).append(',');
		}
		return sb.toString();
	}

	@Test
	public void treeParsedFromDownloadedChannelsXml() throws Exception {
		ChannelService service = new ChannelService(app);
		service.loadChannelInfo();
		String sRoot = FilePathHelper.getRootFilePath();
		assertTrue(new File(sRoot, "channels.xml").exists());
		assertEquals("1,2,3,", ids(service.getFirstlevelChannels()));
		// 内嵌的两级下级频道都记下了父频道，本地目录按父频道逐级嵌套
		Channel channel = service.findById(3021);
		assertEquals("交通", channel.getName());
		assertEquals(302, channel.getParentId());
		assertEquals(3, service.findById(302).getParentId());
		// Local paths nest every ancestor: 3021's parent is 302, whose parent is 3, giving
		// root/3/302/3021; a first-level channel sits directly under the root.
		assertEquals(sRoot + "/3/302/3021", service.getLocalChannelPath(3021));
		assertEquals(sRoot + "/1", service.getLocalChannelPath(1));
		// Server paths are flat: channel 101 maps to base/101/ with a trailing slash and no parent
		// folder.
		assertEquals(server.getBaseUrl() + "/101/", service.getServerChannelPath(101));
		assertNull(service.findById(9999));
		// 内嵌的下级频道直接返回，不去下载频道自己的channels.xml
		assertEquals("3021,3022,", ids(service.getChildren(302)));
		assertFalse(new File(sRoot, "3/302/channels.xml").exists());
	}

	@Test
	public void childrenNotInlineComeFromChannelsOwnChannelsXml() throws Exception {
		ChannelService service = new ChannelService(app);
		service.loadChannelInfo();
		List children = service.getChildren(206);
		assertEquals("2061,2062,", ids(children));
		assertEquals(206, service.findById(2062).getParentId());
		String sRoot = FilePathHelper.getRootFilePath();
		assertEquals(sRoot + "/2/206/2061", service.getLocalChannelPath(2061));
		assertTrue(new File(sRoot, "2/206/channels.xml").exists());
		// clmt.txt beside the downloaded list holds that list's update time.
		assertEquals("2024-05-20 09:00:00",
				new String(Files.readAllBytes(new File(sRoot, "2/206/clmt.txt").toPath()), "utf-8"));
		// 载入后留在内存中，再取不再读文件
		new File(sRoot, "2/206/channels.xml").delete();
		assertSame(children, service.getChildren(206));
		try {
			// An unknown id throws here, while findById gives null for it.
			service.getChildren(9999);
			fail("unknown channel");
		} catch (Exception e) {
		}
	}

	@Test
	public void failedFirstLoadIsTriedAgain() throws Exception {
		ChannelService service = new ChannelService(app);
		// Port 1 on the local host has no listener, so the download fails.
		SysSettingHelper.saveWCMAddress(app, "http://127.0.0.1:1/pub/mo");
		try {
			service.loadChannelInfo();
			fail("no server");
		} catch (Exception e) {
		}
		SysSettingHelper.saveWCMAddress(app, server.getBaseUrl());
		// getFirstlevelChannels loads again with the restored address instead of keeping the
		// failed first attempt.
		assertEquals("1,2,3,", ids(service.getFirstlevelChannels()));
	}
}
