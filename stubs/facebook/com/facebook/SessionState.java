/*
 * Stand-in for the Facebook SDK's SessionState (stubs/: Facebook's sign-in service can't be
 * reached here). Only the states that Session uses.
 */
package com.facebook;

public enum SessionState
{
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED
}
