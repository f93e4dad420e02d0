package com.rallerel.marathon.controller.proxy;

/**
 * 这里进行于对Mnet通信的时候
 *
 */
public interface NetResponseInterface{
	/**
	 * 
	 * @param isSuccess 访问状态(true 成功  false 失败)
	 * @param result 处理推送数据
	 * @param isFinished 发送状态(true 已发送完毕  false 这里注意 当发送错误时，发送完毕始终为true，其他情况下发送是否完毕通过数据长度来确定，进行接收的层要在这方法中自己判断数据是否发送完毕)
	 * 
	 * 调用结构 【true ， "数据"， true】
	 */
	public void onDataReceive(boolean isSuccess, Object result, boolean isFinished);

}
