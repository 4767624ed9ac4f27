/*
 * Stand-in for the user-item service that UserItemClient calls over HTTP. Its data file holds one
 * item a line, "uid itemId mediaType checked state": mediaType is MediaType's value, state 0 for a
 * normal item, else UnNormalItemEnum's id. For GET <server>srv/<action>.action?..&uid=N,
 * getUserItemByOwnerId and fillUserDeletedItemByOwnerId write the user's units to memcached (newest
 * first, Constants.单元最大节目数200 a unit), getProcessingItemsByUserId and
 * getProcessFailItemsByUserId answer the items in that state.
 * Start: UserItemService <data file> <settings file>; it listens on the port of the setting server.
 */
package com.eltevel.useritemsrv.stub;

import com.eltevel.useritemsrv.common.Constants;
import com.eltevel.useritemsrv.common.MemcachedPrefix;
import com.eltevel.useritemsrv.model.ItemSimple;
import com.eltevel.useritemsrv.model.Result;
import com.eltevel.useritemsrv.model.SubKey;
import com.eltevel.useritemsrv.model.UnNormalItem;
import com.eltevel.useritemsrv.model.UnNormalItemEnum;
import com.eltevel.useritemsrv.model.UserItem;
import com.eltevel.useritemsrv.model.UserUnNormalItem;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UserItemService {
	private final List<int[]> rows = new ArrayList<int[]>();
	private final MemcachedClientAdapter memcached;

	public UserItemService(String dataFile, MemcachedClientAdapter memcached) throws IOException {
		this.memcached = memcached;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (StringUtils.isNotBlank(line) && !line.startsWith("#")) {
				String[] fields = StringUtils.split(line);
				int[] row = new int[5];
				for (int i = 0; i < row.length; i++) {
					row[i] = Integer.parseInt(fields[i]);
				}
				rows.add(row);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		BaseClient settings = new BaseClient(args[1]);
		UserItemService service = new UserItemService(args[0], settings.getMemCacheClientAdapter("useritemsrv"));
		URI server = URI.create(settings.getPropValue("server"));
		HttpServer http = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
		http.createContext(server.getPath() + "srv/", service::handle);
		http.start();
		System.out.println("user-item service stand-in on " + server);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = StringUtils.substringBetween(exchange.getRequestURI().getPath(), "/srv/", ".action");
		int uid = NumberUtils.toInt(StringUtils.substringBetween(exchange.getRequestURI().getQuery() + "&", "&uid=", "&"), -1);
		Result result = new Result();
		result.setStatus(Constants.RIGHT_FLAG);
		if ("getUserItemByOwnerId".equals(action)) {
			fill(uid, 0);
		} else if ("fillUserDeletedItemByOwnerId".equals(action)) {
			fill(uid, UnNormalItemEnum.DELETED.getId());
		} else if ("getProcessingItemsByUserId".equals(action)) {
			result.setUnNormalItemListEx(unNormalItems(items(uid, UnNormalItemEnum.PROCESSING.getId())));
		} else if ("getProcessFailItemsByUserId".equals(action)) {
			result.setUnNormalItemListEx(unNormalItems(items(uid, UnNormalItemEnum.PROCESS_FAIL.getId())));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = JsonTool.writeValueAsString(result).getBytes(Constants.DEFAULT_ENCODE);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The user's items in a state, newest (largest id) first.
	 */
	private List<int[]> items(int uid, int state) {
		List<int[]> items = new ArrayList<int[]>();
		for (int[] row : rows) {
			if (row[0] == uid && row[4] == state) {
				items.add(row);
			}
		}
		items.sort((a, b) -> Integer.compare(b[1], a[1]));
		return items;
	}

	private List<UnNormalItem> unNormalItems(List<int[]> items) {
		List<UnNormalItem> unNormalItems = new ArrayList<UnNormalItem>();
		for (int[] item : items) {
			UnNormalItem unNormalItem = new UnNormalItem();
			unNormalItem.setItemId(item[1]);
			unNormalItems.add(unNormalItem);
		}
		return unNormalItems;
	}

	/**
	 * Writes the user's normal (state 0) or deleted items to memcached, unit 0 under the main key
	 * even when empty. The sub-units go first, so that unit 0 lists them all once it is there.
	 */
	private void fill(int uid, int state) {
		List<int[]> items = items(uid, state);
		int size = Constants.单元最大节目数200;
		List<SubKey> subKeys = new ArrayList<SubKey>();
		for (int n = (items.size() - 1) / size; n >= 0; n--) {
			List<int[]> unit = items.subList(n * size, Math.min(items.size(), (n + 1) * size));
			if (n > 0) {
				subKeys.add(0, new SubKey(n, unit.get(0)[1], unit.get(unit.size() - 1)[1]));
			}
			if (state == 0) {
				UserItem userItem = new UserItem(uid);
				for (int[] item : unit) {
					ItemSimple itemSimple = new ItemSimple();
					itemSimple.setIid(item[1]);
					itemSimple.setMediaType(item[2]);
					itemSimple.setIsChecked(item[3]);
					userItem.addIid(itemSimple);
				}
				if (n == 0) {
					userItem.setSubKeys(subKeys);
				}
				memcached.set(n == 0 ? MemcachedPrefix.userId_userItem(uid) : MemcachedPrefix.userId_userItem_Sub(uid, n), userItem.toJson());
			} else {
				UserUnNormalItem userUnNormalItem = new UserUnNormalItem(uid);
				for (UnNormalItem unNormalItem : unNormalItems(unit)) {
					userUnNormalItem.addItem(unNormalItem);
				}
				if (n == 0) {
					userUnNormalItem.setSubKeys(subKeys);
				}
				memcached.set(n == 0 ? MemcachedPrefix.userId_userDeletedItem(uid) : MemcachedPrefix.userId_userDeletedItem_Sub(uid, n),
						userUnNormalItem.toJson());
			}
		}
	}
}
