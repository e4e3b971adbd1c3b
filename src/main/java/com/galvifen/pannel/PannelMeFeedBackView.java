package com.galvifen.pannel;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

/**
 * Feedback: the server's feedback page of the user, with what the user sent and its answers; a tab of MeView beside PannelMeCourseView.
 */
public class PannelMeFeedBackView extends PannelMeOrderView {

	public PannelMeFeedBackView(ReaderActivity readerActivity) {
		super(readerActivity, R.layout.pannel_03_me_feedback, "feedback");
	}
}
