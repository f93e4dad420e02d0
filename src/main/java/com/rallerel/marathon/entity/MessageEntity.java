/*
 * Declares an entity type with no fields or methods of its own.
 */
package com.rallerel.marathon.entity;

public class MessageEntity {
}
