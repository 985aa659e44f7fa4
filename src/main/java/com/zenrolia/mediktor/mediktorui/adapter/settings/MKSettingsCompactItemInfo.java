package com.zenrolia.mediktor.mediktorui.adapter.settings;

/**
 * A settings row, filled by the initializer it is built with: its id, how its value shows, an
 * icon, a title and a value.
 */
public class MKSettingsCompactItemInfo {

    public enum SettingsCompactValueType {
        DEFAULT
    }

    /** Fills the row it is given. */
    public interface Initializer {
        void init(MKSettingsCompactItemInfo item);
    }

    public int id;
    public SettingsCompactValueType valueType;
    public Integer icon;
    public String title;
    public String value;
    public Object extra;

    public MKSettingsCompactItemInfo(Initializer initializer) {
        initializer.init(this);
    }

    public void init(int id, SettingsCompactValueType valueType, Integer icon, String title, String value, Object extra) {
        this.id = id;
        this.valueType = valueType;
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.extra = extra;
    }
}
