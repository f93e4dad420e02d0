/*
 * Declares an empty class; it has no fields, methods or superclass.
 */
package com.rallerel.marathon.find;

public class ApplyFriendFragment {
}
