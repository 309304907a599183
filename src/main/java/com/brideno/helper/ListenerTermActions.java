package com.brideno.helper;

/**
 * Answer of the terms screen; className is the one given to TermsScreen when it was opened
 */
public interface ListenerTermActions {
	/**
	 * Both calls pass on that className, so one listener can tell its openers apart.
	 */
	void onClickAccept(String className);

	void onClickDecline(String className);
}
