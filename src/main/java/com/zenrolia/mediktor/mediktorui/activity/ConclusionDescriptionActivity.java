/*
 * Fills the generic text page from the serializable "conclusion" extra: its description is the
 * title and its general description is the body.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;

/**
 * The general description of a condition (the "conclusion" extra).
 */
public class ConclusionDescriptionActivity extends TextPageActivity {

    /**
     * Reads the extra again on every call; when it is missing this returns null and both page
     * getters return null.
     */
    protected ConclusionVO conclusion() {
        return (ConclusionVO) getIntent().getSerializableExtra("conclusion");
    }

    @Override
    protected String getPageTitle() {
        return conclusion() != null ? conclusion().getDescription() : null;
    }

    @Override
    protected String getPageBody() {
        return conclusion() != null ? conclusion().getDescriptionGeneral() : null;
    }
}
