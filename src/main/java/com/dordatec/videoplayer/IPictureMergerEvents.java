/*
 * Callbacks receiving either the list of processed files or an error message.
 */
package com.dordatec.videoplayer;

import java.util.ArrayList;

public interface IPictureMergerEvents {
	
	public void onFinishedConvertion(ArrayList<String> processedFiles);
	
	public void onError(String errorMsg);
}
