package com.zenrolia.mediktor.mediktorui.adapter.profile;

/**
 * A row of the profile: a section title, a value to show, a value to edit in place, or a group
 * of medical data (its description and how many answers it holds).
 */
public class ProfileItemInfo {

    public enum Type {
        TITLE_FIELD, STRING_FIELD, EDIT_TEXT_FIELD, MEDICAL_DATA_FIELD
    }

    /** Told the new text of an edited row. */
    public interface ItemDelegate {
        void valueChanged(String value);
    }

    public int id;
    public String title;
    public Type type;
    public Object value;
    public ItemDelegate itemDelegate;

    public ProfileItemInfo(int id, String title, Type type, Object value) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.value = value;
    }
}
