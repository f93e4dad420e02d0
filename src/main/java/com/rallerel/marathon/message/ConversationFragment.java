/*
 * Declares ConversationFragment with no fields, methods or superclass.
 */
package com.rallerel.marathon.message;

public class ConversationFragment {
}
