/*
 * Receives a message string at the start, progress, finish and error stages of a process.
 */
package com.galvifen.reader;

public interface ProcessCallback
{

	public void start(String message); // 开始

	public void inProgress(String message); // 进中

	public void finish(String message); // 结束

	public void error(String message); // 错误
}
