package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

/** The parameters of a request; toMdkApiJson gives the value sent with it. */
@SuppressWarnings("serial")
public class GenericRequest extends GenericVO {
}
