/*
 * Drop zone subclass whose constructors all forward to DropZone; the no-argument form supplies a
 * null view and High priority.
 */
package com.dordatec.components.dragdropmanager.dropzone;

import android.view.View;

import com.dordatec.components.dragdropmanager.listeners.DropZoneEventsListener;

/**
 * Drop zone without a view, with high priority by default.
 * 
 */
public class OutOfBoundDropZone extends DropZone {
	
	public OutOfBoundDropZone(){
		// No listener is passed, so the inherited event callbacks do nothing.
		this(null, Priority.High);
	}
	
	public OutOfBoundDropZone(View view, Priority priority) {
		super(view, priority);
		
	}
	public OutOfBoundDropZone(View view, Priority priority, DropZoneEventsListener listener){
		super(view, priority , listener);
	}
}
