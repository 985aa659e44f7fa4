package com.zenrolia.mediktor.chatlib.view.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each member of a group chat a name colour of their own, kept for the group: the members
 * take the palette's colours in the order they first speak.
 */
public class MKChatColorAssigner {

    private static final int[] PALETTE = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    private static MKChatColorAssigner instance;
    private final Map<String, Map<String, Integer>> colorsByGroup = new HashMap<>();

    public static synchronized MKChatColorAssigner getInstance() {
        if (instance == null) {
            instance = new MKChatColorAssigner();
        }
        return instance;
    }

    public synchronized int getColorForExternUserGroupAndExternUser(String externUserGroupId, String externUserId) {
        Map<String, Integer> colors = colorsByGroup.get(externUserGroupId);
        if (colors == null) {
            colors = new HashMap<>();
            colorsByGroup.put(externUserGroupId, colors);
        }
        Integer color = colors.get(externUserId);
        if (color == null) {
            color = PALETTE[colors.size() % PALETTE.length];
            colors.put(externUserId, color);
        }
        return color;
    }
}
