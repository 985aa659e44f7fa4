package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.MediaFileVO;

/** The media files of a statement or conclusion. */
@SuppressWarnings("serial")
public class MediaFileVL extends GenericVL<MediaFileVO> {

	@Override
	protected MediaFileVO newItem() {
		return new MediaFileVO();
	}
}
