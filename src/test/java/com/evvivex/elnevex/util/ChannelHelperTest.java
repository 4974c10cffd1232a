/*
 * Checks that ChannelHelper.channelNameToId maps the xiaomi and weixin channel names to their
 * fixed id strings.
 */
package com.evvivex.elnevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelHelperTest {

	@Test
	public void theXiaomiAndWeixinStoresHaveTheirIds() {
		assertEquals("4003", ChannelHelper.channelNameToId("xiaomi"));
		assertEquals("4005", ChannelHelper.channelNameToId("weixin"));
	}
}
