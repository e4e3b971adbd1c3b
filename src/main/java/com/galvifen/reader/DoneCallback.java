/*
 * Lets a task hand back string results through ok or report a cancel.
 */
package com.galvifen.reader;

public interface DoneCallback {
	void ok(String show);

	void cancel();
}
