/*
 * Fills six message lists from the GameContext news map, one list per key, and counts how many the
 * player has not yet seen. Seen messages are tracked by object identity, so resetUnreadNewsCount
 * marks only the objects fetched last. unreadNewsCount and unreadGiftNewsCount refetch first, so
 * objects that a later fetch replaces count as unread again.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

// The message center's lists, taken from the server's news and the player's pending neighbour invites.
public class MessageSources {
	public List<Object> receivedGifts = new ArrayList<Object>();
	public List<Object> groupInvites = new ArrayList<Object>();
	public List<Object> partRequests = new ArrayList<Object>();
	public List<Object> attacks = new ArrayList<Object>();
	public List<Object> protectionEvents = new ArrayList<Object>();
	public List<Object> hitlistNews = new ArrayList<Object>();

	// Messages the player has already seen in the message center
	private final Map<Object, Boolean> seenMessages = new IdentityHashMap<Object, Boolean>();

	public void fetchAll() {
		GameContext gameContext = GameContext.instance();
		StormHashMap news = gameContext.news;
		receivedGifts = newsList(news, "receivedGifts");
		// Pending invites from the GameContext win over the news key when present, and are copied
		// into a new list.
		groupInvites = (gameContext.groupInvites != null) ? new ArrayList<Object>(gameContext.groupInvites) : newsList(news, "groupInvites");
		partRequests = newsList(news, "partRequests");
		attacks = newsList(news, "attacks");
		protectionEvents = newsList(news, "protectionEvents");
		hitlistNews = newsList(news, "hitlistNews");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> newsList(StormHashMap news, String key) {
		List<Object> list = (news != null) ? (List<Object>) news.getArray(key) : null;
		// A missing map or key yields an empty list, so the counters never see null.
		return (list != null) ? list : new ArrayList<Object>();
	}

	private List<List<Object>> allLists() {
		List<List<Object>> lists = new ArrayList<List<Object>>();
		Collections.addAll(lists, receivedGifts, groupInvites, partRequests, attacks, protectionEvents, hitlistNews);
		return lists;
	}

	/**
	 * Counts every message, seen or not, in the lists as last fetched; it does not refetch.
	 */
	public int newMessagesCount() {
		int count = 0;
		for (List<Object> list : allLists()) {
			count += list.size();
		}
		return count;
	}

	/**
	 * Example: three gifts fetched and reset, then a fetch returning those same three objects plus
	 * one more, gives an unread gift count of 1.
	 */
	private int unreadCount(List<Object> list) {
		int count = 0;
		for (Object message : list) {
			if (!seenMessages.containsKey(message)) {
				count++;
			}
		}
		return count;
	}

	public int unreadNewsCount() {
		fetchAll();
		int count = 0;
		for (List<Object> list : allLists()) {
			count += unreadCount(list);
		}
		return count;
	}

	public int unreadGiftNewsCount() {
		fetchAll();
		return unreadCount(receivedGifts);
	}

	public boolean hasNewMessages() {
		return unreadNewsCount() > 0;
	}

	public void resetUnreadNewsCount() {
		// Cleared first, so messages that are gone from the current lists are forgotten.
		seenMessages.clear();
		for (List<Object> list : allLists()) {
			for (Object message : list) {
				seenMessages.put(message, Boolean.TRUE);
			}
		}
	}
}
