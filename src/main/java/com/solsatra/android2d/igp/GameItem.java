/*
 * Plain data holder for one promoted game. Every string starts as "" and enabled starts false, so
 * unset fields read empty rather than null. The four-argument constructor first resets everything,
 * then overwrites type, id, index and source, so the other fields keep their defaults.
 */
package com.solsatra.android2d.igp;

public final class GameItem {
    int gameType = 0;
    String banner;
    boolean enabled;
    int gameIndex;
    String gameId;
    String hint;
    String label;
    String linkUrl;
    String source;
    String text;
    String caption;

    public GameItem() {
        this.gameType = 0;
        this.gameId = "";
        this.gameIndex = 0;
        this.source = "";
        this.label = "";
        this.hint = "";
        this.banner = "";
        this.linkUrl = "";
        this.enabled = false;
        this.text = "";
        this.caption = "";
    }

    public GameItem(String gameId, int gameIndex, int gameType, String source) {
        this.gameType = 0;
        this.gameId = "";
        this.gameIndex = 0;
        this.source = "";
        this.label = "";
        this.hint = "";
        this.banner = "";
        this.linkUrl = "";
        this.enabled = false;
        this.text = "";
        this.caption = "";
        this.gameType = gameType;
        this.gameId = gameId;
        this.gameIndex = gameIndex;
        this.source = source;
    }
}
