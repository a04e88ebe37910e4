/*
 * Merges two Directory lists and keeps the entries whose linkman appears on only one side. An
 * llList entry whose linkman is also in addressLists is dropped, and an addressLists entry is kept
 * unless an equal Directory in llList overwrote its count.
 */
package com.quataren.exp.utils;

import com.quataren.exp.data.Directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {
	public static List<Directory> getDefaultList(List<Directory> addressLists,
			List<Directory> llList) {
		Map<Directory, Integer> cache = new HashMap<Directory, Integer>(
				addressLists.size() + llList.size());
		Map<String, Integer> mapTemp = new HashMap<String, Integer>(addressLists.size()+llList.size());
		List<Directory> list = new ArrayList<Directory>();
		for (Directory item : addressLists) {
			mapTemp.put(item.getLinkman(), 1);
			cache.put(item, 1);
		}
		for (Directory item : llList) {
			Integer it = mapTemp.get(item.getLinkman());
			if (it != null) {
				it = it + 1;
				cache.put(item, it);
			} else {
				cache.put(item, 1);
			}
		}
		// Example: addressLists [A "x"] and llList [B "x", C "y"] give the counts A 1, B 2 and C
		// 1, so A and C are returned, in HashMap order rather than input order.
		for (Map.Entry<Directory, Integer> item : cache.entrySet()) {
			if (item.getValue() == 1) {
				list.add(item.getKey());
			}
		}
		return list;
	}
}
