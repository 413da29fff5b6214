/*
 * Holds the server addresses the app talks to and the dotted method names it sends. The address
 * fields are mutable statics that stay null until switchToBeta sets them, and every reader sees
 * whichever set was chosen last. The nested classes only group constant method-name strings by
 * area.
 */
package com.selbefen.driver.api;

@SuppressWarnings({"UnusedDeclaration", "RedundantStringConstructorCall"})
public class Api {

	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String INSTALLATION_ID_HEADER = "X-EII";


	// These five URL fields and FORCED_BRANCH are written together by switchToBeta, so they always
	// belong to one environment once it has run.
	public static String OAUTH_ACCESS_TOKEN;
	public static String OAUTH_AUTHORIZE;
	public static String OAUTH_REQUEST_TOKEN;
	public static String HOST;
	public static String IMAGE_HOST;

	public static String FORCED_BRANCH;

	// Picks one of two complete address sets: beta uses plain http and records the given branch,
	// while production uses https and clears FORCED_BRANCH to an empty string whatever branch was
	// passed.
	public static void switchToBeta(boolean beta, String branch) {
		if (beta) {
			HOST = "http://beta-host.example/rest/";
			OAUTH_ACCESS_TOKEN = "http://beta-host.example/rest/oauth/access_token";
			OAUTH_AUTHORIZE = "http://beta-host.example/rest/oauth/authorize";
			OAUTH_REQUEST_TOKEN = "http://beta-host.example/rest/oauth/request_token";
			IMAGE_HOST = "http://beta-host.example";

			FORCED_BRANCH = branch;
		} else {
			HOST = "https://prod-host.example/rest/";
			OAUTH_ACCESS_TOKEN = "https://prod-host.example/rest/oauth/access_token";
			OAUTH_AUTHORIZE = "https://prod-host.example/rest/oauth/authorize";
			OAUTH_REQUEST_TOKEN = "https://prod-host.example/rest/oauth/request_token";
			IMAGE_HOST = "https://prod-host.example";

			FORCED_BRANCH = "";
		}
	}

	// Each nested class groups method-name constants by prefix, for example restaurant.menu or
	// driver.orders.list.
	public static class restaurant {
		public static final String menu = "restaurant.menu";
		public static final String item = "restaurant.item";
	}

	public static class client {
		public static final String orders = "client.orders";
		public static final String order = "client.order";
	}

	public static class driver {
		public static final String login = "driver.login";
		public static final String logout = "driver.logout";
		public static final String update_rstatus = "driver.update.status";
		public static final String send_token = "driver.send.token";

		public static final String location_set2 = "driver.location.set2";

		public static final String orders_list = "driver.orders.list";
		public static final String orders_get = "driver.orders.get";
		public static final String hide_orders = "driver.hide.all.orders";
		public static final String orders_all = "driver.orders.all";

		public static final String is_connected = "driver.isconnected";
		public static final String events = "driver.events";
	}

	public static class utils {
		public static final String terms = "utils.driver.terms";
	}

}
