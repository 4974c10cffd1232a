/*
 * Gson target for the click-report reply. reportLinkClick reads only its message, which it logs.
 */
package com.evvivex.elnevex.h5;

public class HtmlBeanStatistics {
	public int status;
	public String  message;
	public StatisticsData statisticsData;
	public static class StatisticsData {
		public String  userId;
		public String createTime;
		public String  linkId;
		public String url;
	}
}
