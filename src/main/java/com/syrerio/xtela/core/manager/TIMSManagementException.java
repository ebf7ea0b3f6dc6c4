package com.syrerio.xtela.core.manager;

/**
 * Exception class extends Exception
 */

public class TIMSManagementException extends Exception {
	public TIMSManagementException(String msg) {
		// Carries only a message text; the underlying cause is never attached.
		super(msg);
	}
}
