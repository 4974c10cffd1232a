/*
 * Gson target for the link-list reply: status, message, and entries with id, link type, URL and
 * startUp.
 */
package com.evvivex.elnevex.h5;

import java.util.List;

public class HtmlBean {

	public int status;
	public String message;
	public List<UrlData> data;

	public static class UrlData {
		public String id;
		public int linkType;
		public String url;
		public int startUp;

	}

}
