package com.zenrolia.mediktor.lib.model.support;

/** An error that ends an operation without being shown to the user (a cancelled request). */
@SuppressWarnings("serial")
public class ExceptionIgnore extends Exception {

	public ExceptionIgnore() {
		super("ignored");
	}
}
