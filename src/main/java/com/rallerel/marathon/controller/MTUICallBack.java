/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.rallerel.marathon.controller;

public interface MTUICallBack {
    public void onReceiveData(Object object);
}
