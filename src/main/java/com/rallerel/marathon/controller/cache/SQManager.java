/*
 * Empty class with no fields or methods.
 */
package com.rallerel.marathon.controller.cache;

public class SQManager {
}
